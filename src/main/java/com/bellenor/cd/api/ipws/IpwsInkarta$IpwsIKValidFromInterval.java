/*
 * Defines a window of allowed start dates from dtFrom to dtTo, read from JSON date strings or the
 * stream, and tests a candidate date against it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateMidnight;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKValidFromInterval extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKValidFromInterval> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKValidFromInterval>() {
			public IpwsInkarta$IpwsIKValidFromInterval create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKValidFromInterval(oIn);
			}
			public IpwsInkarta$IpwsIKValidFromInterval[] newArray(int size) {
				return new IpwsInkarta$IpwsIKValidFromInterval[size];
			}
        };

		public final DateMidnight dtFrom;
        public final DateMidnight dtTo;

        public IpwsInkarta$IpwsIKValidFromInterval(JSONObject o) {
            // Both ends go through IpwsUtils.convertJSONToDate, not the UTC conversion that the
            // commuter ticket data uses.
            dtFrom = IpwsUtils.convertJSONToDate(JSONUtils.optStringNotNull(o, "dtFrom"));
            dtTo = IpwsUtils.convertJSONToDate(JSONUtils.optStringNotNull(o, "dtTo"));
        }
        public IpwsInkarta$IpwsIKValidFromInterval(ApiDataIO$ApiDataInput oIn) {
            dtFrom = oIn.readDateMidnight();
            dtTo = oIn.readDateMidnight();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(dtFrom);
            oOut.write(dtTo);
        }

        /**
         * Both ends are inclusive: with a window from the 1st to the 10th, the 1st and the 10th
         * return true and the 11th returns false. A window whose dtTo is before dtFrom accepts no
         * date.
         */
        public boolean isFirstDatePossible(DateMidnight dt) {
            return !dt.isBefore(dtFrom) && !dt.isAfter(dtTo);
        }
    }

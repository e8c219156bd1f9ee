/*
 * Stores a duration as separate year, month and day counts, read from JSON or the stream.
 * computeLastDate adds it to a start date.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateMidnight;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKTimespan extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKTimespan> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKTimespan>() {
			public IpwsInkarta$IpwsIKTimespan create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKTimespan(oIn);
			}
			public IpwsInkarta$IpwsIKTimespan[] newArray(int size) {
				return new IpwsInkarta$IpwsIKTimespan[size];
			}
        };

		public final int iYears;
        public final int iMonths;
        public final int iDays;

        public IpwsInkarta$IpwsIKTimespan(JSONObject o) {
            iYears = o.optInt("iYears");
            iMonths = o.optInt("iMonths");
            iDays = o.optInt("iDays");
        }
        public IpwsInkarta$IpwsIKTimespan(ApiDataIO$ApiDataInput oIn) {
            iYears = oIn.readInt();
            iMonths = oIn.readInt();
            iDays = oIn.readInt();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(iYears);
            oOut.write(iMonths);
            oOut.write(iDays);
        }

        /**
         * Adds years, then months, then days, and skips any part that is zero. The order matters
         * because Joda clamps to the end of the month: the 31st plus one month lands on the last
         * day of a shorter next month before the days are added. From the 15th, 1 month and -1 day
         * give the 14th of the next month. DateMidnight is immutable, so the caller's date is
         * never changed.
         */
        public DateMidnight computeLastDate(DateMidnight dt) {
            if (iYears != 0) {
                dt = dt.plusYears(iYears);
            }
            if (iMonths != 0) {
                dt = dt.plusMonths(iMonths);
            }
            if (iDays != 0) {
                dt = dt.plusDays(iDays);
            }
            return dt;
        }
    }

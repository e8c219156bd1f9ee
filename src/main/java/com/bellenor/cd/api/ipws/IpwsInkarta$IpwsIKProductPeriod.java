/*
 * Describes one purchasable period of a category: identifier, text, iPriceHal, iLP, the start-date
 * windows and a timespan. It is parsed from JSON or the binary stream, and save() mirrors the
 * stream constructor field by field. isFirstDatePossible checks a candidate start date against the
 * windows by asking each IpwsIKValidFromInterval in turn.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKProductPeriod extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductPeriod> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductPeriod>() {
			public IpwsInkarta$IpwsIKProductPeriod create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKProductPeriod(oIn);
			}
			public IpwsInkarta$IpwsIKProductPeriod[] newArray(int size) {
				return new IpwsInkarta$IpwsIKProductPeriod[size];
			}
        };

		public final String sIdent;
        public final String sText;
        public final int iPriceHal;
        public final int iLP;
        /**
         * Windows in which a start date may fall; an empty list means no restriction, as
         * isFirstDatePossible shows.
         */
        public final ImmutableList<IpwsInkarta$IpwsIKValidFromInterval> aoValidFromInterval;
        public final IpwsInkarta$IpwsIKTimespan oTimespan;

        public IpwsInkarta$IpwsIKProductPeriod(JSONObject o) throws JSONException {
            sIdent = JSONUtils.optStringNotNull(o, "sIdent");
            sText = JSONUtils.optStringNotNull(o, "sText");
            // optInt turns missing numeric members into 0.
            iPriceHal = o.optInt("iPriceHal");
            iLP = o.optInt("iLP");
            {
                ImmutableList.Builder<IpwsInkarta$IpwsIKValidFromInterval> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr2 = JSONUtils.optJSONArraytNotNull(o, "aoValidFromInterval");
                for (int i = 0; i < asArr2.length(); i++) {
                    oBuilder.add(new IpwsInkarta$IpwsIKValidFromInterval(asArr2.getJSONObject(i)));
                }
                aoValidFromInterval = oBuilder.build();
            }
            oTimespan = new IpwsInkarta$IpwsIKTimespan(JSONUtils.optJSONObjectNotNull(o, "oTimespan"));
        }
        public IpwsInkarta$IpwsIKProductPeriod(ApiDataIO$ApiDataInput oIn) {
            sIdent = oIn.readString();
            sText = oIn.readString();
            iPriceHal = oIn.readInt();
            iLP = oIn.readInt();
            // The window list and the timespan are read with their own CREATORs, after the two
            // ints, in the order save() writes them.
            aoValidFromInterval = oIn.readImmutableList(IpwsInkarta$IpwsIKValidFromInterval.CREATOR);
            oTimespan = oIn.readObject(IpwsInkarta$IpwsIKTimespan.CREATOR);
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sIdent);
            oOut.write(sText);
            oOut.write(iPriceHal);
            oOut.write(iLP);
            oOut.write(aoValidFromInterval, iFlags);
            oOut.write(oTimespan, iFlags);
        }

        /**
         * An empty window list places no limit, so any date is accepted. Otherwise the date is
         * accepted when at least one window contains it, both ends included. With windows from the
         * 1st to the 5th and from the 20th to the 25th, the 10th returns false and the 22nd
         * returns true. The loop stops at the first match.
         */
        public boolean isFirstDatePossible(DateMidnight dt) {
            if (aoValidFromInterval.isEmpty()) {
                return true;
            }
            for (IpwsInkarta$IpwsIKValidFromInterval aoInterval : aoValidFromInterval) {
                if (aoInterval.isFirstDatePossible(dt)) {
                    return true;
                }
            }
            return false;
        }
    }

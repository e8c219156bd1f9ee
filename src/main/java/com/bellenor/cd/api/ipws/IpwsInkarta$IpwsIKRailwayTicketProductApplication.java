/*
 * Represents a railway ticket application with type code 1. It adds tariff, commuter type, a
 * validity window, a timespan, four boolean arrays, a required flag and sHasRT to the shared
 * identifier and text. Each boolean array is copied element by element from a JSON array into a
 * CommonClasses$BoolArrayWrp. After the base fields, the stream constructor mirrors save(). It
 * skips any field that the stored data's version does not contain and fills it with a default.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$BoolArrayWrp;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKRailwayTicketProductApplication extends IpwsInkarta$IpwsIKProductApplication {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketProductApplication> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketProductApplication>() {
			public IpwsInkarta$IpwsIKRailwayTicketProductApplication create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKRailwayTicketProductApplication(oIn);
			}
			public IpwsInkarta$IpwsIKRailwayTicketProductApplication[] newArray(int size) {
				return new IpwsInkarta$IpwsIKRailwayTicketProductApplication[size];
			}
        };

		public final String sTariff;
        public final int iCommuterType;
        /**
         * A single window here, unlike the list held by IpwsIKProductPeriod.
         */
        public final IpwsInkarta$IpwsIKValidFromInterval oValidInterval;
        public final IpwsInkarta$IpwsIKTimespan oTimespan;
        public final CommonClasses$BoolArrayWrp abPupilCardVisible;
        public final CommonClasses$BoolArrayWrp abHasInApp;
        public final CommonClasses$BoolArrayWrp abZTPVisible;
        public final CommonClasses$BoolArrayWrp abInv3Visible;
        public final boolean bZTPRequired;
        public final String sHasRT;

        public IpwsInkarta$IpwsIKRailwayTicketProductApplication(JSONObject o) throws JSONException {
            super(o);
            sTariff = JSONUtils.optStringNotNull(o, "sTariff");
            iCommuterType = o.optInt("iCommuterType");
            oValidInterval = new IpwsInkarta$IpwsIKValidFromInterval(JSONUtils.optJSONObjectNotNull(o, "oValidInterval"));
            oTimespan = new IpwsInkarta$IpwsIKTimespan(JSONUtils.optJSONObjectNotNull(o, "oTimespan"));
            {
                // Each of the four blocks sizes its boolean array from its own JSON array, so the
                // arrays may differ in length. getBoolean throws JSONException for an element that
                // is neither a boolean nor the string true or false, and that fails the whole
                // parse.
                JSONArray asPupilCardVisible = JSONUtils.optJSONArraytNotNull(o, "abPupilCardVisible");
                boolean[] aoPupilCardVisible = new boolean[asPupilCardVisible.length()];
                for (int i = 0; i < asPupilCardVisible.length(); i++) {
                    aoPupilCardVisible[i] = asPupilCardVisible.getBoolean(i);
                }
                abPupilCardVisible = new CommonClasses$BoolArrayWrp(aoPupilCardVisible, true);
            }
            {
                JSONArray asHasInApp = JSONUtils.optJSONArraytNotNull(o, "abHasInApp");
                boolean[] aoHasInApp = new boolean[asHasInApp.length()];
                for (int i = 0; i < asHasInApp.length(); i++) {
                    aoHasInApp[i] = asHasInApp.getBoolean(i);
                }
                abHasInApp = new CommonClasses$BoolArrayWrp(aoHasInApp, true);
            }
            {
                JSONArray asZTPVisible = JSONUtils.optJSONArraytNotNull(o, "abZTPVisible");
                boolean[] aoZTPVisible = new boolean[asZTPVisible.length()];
                for (int i = 0; i < asZTPVisible.length(); i++) {
                    aoZTPVisible[i] = asZTPVisible.getBoolean(i);
                }
                abZTPVisible = new CommonClasses$BoolArrayWrp(aoZTPVisible, true);
            }
            {
                JSONArray asInv3Visible = JSONUtils.optJSONArraytNotNull(o, "abInv3Visible");
                boolean[] aoInv3Visible = new boolean[asInv3Visible.length()];
                for (int i = 0; i < asInv3Visible.length(); i++) {
                    aoInv3Visible[i] = asInv3Visible.getBoolean(i);
                }
                abInv3Visible = new CommonClasses$BoolArrayWrp(aoInv3Visible, true);
            }
            // optBoolean yields false when the member is missing.
            bZTPRequired = o.optBoolean("bZTPRequired");
            sHasRT = JSONUtils.optStringNotNull(o, "sHasRT");
        }
        public IpwsInkarta$IpwsIKRailwayTicketProductApplication(ApiDataIO$ApiDataInput oIn) {
            super(oIn);
            sTariff = oIn.readString();
            // When getDataAppVersionCode() is 191 or lower, no commuter type was stored, so 0 is
            // used and nothing is read. The reads that follow then line up with the stored stream.
            iCommuterType = oIn.getDataAppVersionCode() <= 191 ? 0 : oIn.readInt();
            oValidInterval = oIn.readObject(IpwsInkarta$IpwsIKValidFromInterval.CREATOR);
            oTimespan = oIn.readObject(IpwsInkarta$IpwsIKTimespan.CREATOR);
            abPupilCardVisible = oIn.readObject(CommonClasses$BoolArrayWrp.CREATOR);
            abHasInApp = oIn.readObject(CommonClasses$BoolArrayWrp.CREATOR);
            abZTPVisible = oIn.readObject(CommonClasses$BoolArrayWrp.CREATOR);
            // At version code 202 or lower, the stream lacks abInv3Visible, so an all-false array
            // is made with as many entries as abZTPVisible. This is why abZTPVisible must be read
            // first; a stored ZTP array of 3 gives three false entries. Above 202 the stored array
            // is read.
            abInv3Visible = oIn.getDataAppVersionCode() <= 202 ? new CommonClasses$BoolArrayWrp(new boolean[abZTPVisible.size()], true) : oIn.readObject(CommonClasses$BoolArrayWrp.CREATOR);
            bZTPRequired = oIn.readBoolean();
            sHasRT = oIn.readString();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            // Base fields come first, matching super(oIn). Every field is written regardless of
            // version, so newly saved data always carries iCommuterType and abInv3Visible.
            super.save(oOut, iFlags);
            oOut.write(sTariff);
            oOut.write(iCommuterType);
            oOut.write(oValidInterval, iFlags);
            oOut.write(oTimespan, iFlags);
            oOut.write(abPupilCardVisible, iFlags);
            oOut.write(abHasInApp, iFlags);
            oOut.write(abZTPVisible, iFlags);
            oOut.write(abInv3Visible, iFlags);
            oOut.write(bZTPRequired);
            oOut.write(sHasRT);
        }

        // railway ticket application type
        @Override public int getAppType() { return 1; }
    }

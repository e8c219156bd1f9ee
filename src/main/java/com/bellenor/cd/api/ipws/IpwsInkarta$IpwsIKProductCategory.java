/*
 * Describes one product category inside a general application: identifier, display text, the list
 * of purchasable periods and whether a pensioner identifier check applies. It is built from JSON
 * or the binary stream. save() writes the four fields in the order the stream constructor reads
 * them, and hands the period list to each period's own CREATOR and save().
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKProductCategory extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductCategory> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductCategory>() {
			public IpwsInkarta$IpwsIKProductCategory create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKProductCategory(oIn);
			}
			public IpwsInkarta$IpwsIKProductCategory[] newArray(int size) {
				return new IpwsInkarta$IpwsIKProductCategory[size];
			}
        };

		public final String sIdent;
        public final String sText;
        public final ImmutableList<IpwsInkarta$IpwsIKProductPeriod> aoPeriods;
        /**
         * Read with optBoolean, so a missing or non-boolean value means false.
         */
        public final boolean bPensionerIdentCheck;

        public IpwsInkarta$IpwsIKProductCategory(JSONObject o) throws JSONException {
            sIdent = JSONUtils.optStringNotNull(o, "sIdent");
            sText = JSONUtils.optStringNotNull(o, "sText");
            {
                ImmutableList.Builder<IpwsInkarta$IpwsIKProductPeriod> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr = JSONUtils.optJSONArraytNotNull(o, "aoPeriods");
                // Elements are parsed in array order, so the list keeps the server's period order.
                // A non-object element makes getJSONObject throw, and the whole category then
                // fails to parse.
                for (int i = 0; i < asArr.length(); i++) {
                    oBuilder.add(new IpwsInkarta$IpwsIKProductPeriod(asArr.getJSONObject(i)));
                }
                aoPeriods = oBuilder.build();
            }
            bPensionerIdentCheck = o.optBoolean("bPensionerIdentCheck");
        }
        public IpwsInkarta$IpwsIKProductCategory(ApiDataIO$ApiDataInput oIn) {
            sIdent = oIn.readString();
            sText = oIn.readString();
            // Must come after sText and before bPensionerIdentCheck to match the order in save().
            aoPeriods = oIn.readImmutableList(IpwsInkarta$IpwsIKProductPeriod.CREATOR);
            bPensionerIdentCheck = oIn.readBoolean();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sIdent);
            oOut.write(sText);
            oOut.write(aoPeriods, iFlags);
            oOut.write(bPensionerIdentCheck);
        }
    }

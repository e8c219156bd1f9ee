/*
 * Holds what can be bought for one card: a context code, the card number, the list of applications
 * and optional new-card data. The JSON constructor turns each array element into a concrete
 * application through IpwsIKProductApplication.createFromJsonIfCan. The stream form stores that
 * mixed list with writeWithNames and reads it with readImmutableListWithNames instead of one
 * CREATOR.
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

	public class IpwsInkarta$IpwsIKProductSetup extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductSetup> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductSetup>() {
			public IpwsInkarta$IpwsIKProductSetup create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKProductSetup(oIn);
			}
			public IpwsInkarta$IpwsIKProductSetup[] newArray(int size) {
				return new IpwsInkarta$IpwsIKProductSetup[size];
			}
        };

		public final int iContext;
        public final String sCardNum;
        public final ImmutableList<IpwsInkarta$IpwsIKProductApplication> aoApplications;
        public final IpwsInkarta$IpwsIKNewCardData oNewCardData;

        public IpwsInkarta$IpwsIKProductSetup(JSONObject o) throws JSONException {
            iContext = o.optInt("iContext");
            sCardNum = JSONUtils.optStringNotNull(o, "sCardNum");
            {
                ImmutableList.Builder<IpwsInkarta$IpwsIKProductApplication> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr2 = JSONUtils.optJSONArraytNotNull(o, "aoApplications");
                for (int i = 0; i < asArr2.length(); i++) {
                    // Elements with an unknown iAppType come back as null and are dropped, so the
                    // list can be shorter than the array. With types 0, 5 and 1 it holds two
                    // entries.
                    IpwsInkarta$IpwsIKProductApplication oApp = IpwsInkarta$IpwsIKProductApplication.createFromJsonIfCan(asArr2.getJSONObject(i));
                    if (oApp != null) {
                        oBuilder.add(oApp);
                    }
                }
                aoApplications = oBuilder.build();
            }
            // isNull is true both for a missing key and for JSON null, and in either case the
            // field stays null. save() uses writeOpt and the stream constructor uses
            // readOptObject, so this null survives the round trip.
            oNewCardData = o.isNull("oNewCardData") ? null : new IpwsInkarta$IpwsIKNewCardData(JSONUtils.optJSONObjectNotNull(o, "oNewCardData"));
        }
        public IpwsInkarta$IpwsIKProductSetup(ApiDataIO$ApiDataInput oIn) {
            iContext = oIn.readInt();
            sCardNum = oIn.readString();
            aoApplications = oIn.readImmutableListWithNames();
            oNewCardData = oIn.readOptObject(IpwsInkarta$IpwsIKNewCardData.CREATOR);
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(iContext);
            oOut.write(sCardNum);
            oOut.writeWithNames(aoApplications, iFlags);
            oOut.writeOpt(oNewCardData, iFlags);
        }
    }

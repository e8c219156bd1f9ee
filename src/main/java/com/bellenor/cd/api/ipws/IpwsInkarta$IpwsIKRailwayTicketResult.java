/*
 * Holds the answer to a railway ticket price query: completion flag, the asVia strings, iPriceHal,
 * iLP, an error message, document conditions and bIsCustomer. Both the CT and the IK price
 * requests produce this type. It is parsed from JSON or the binary stream, and save() writes the
 * fields in the stream constructor's order.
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

	public class IpwsInkarta$IpwsIKRailwayTicketResult extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketResult> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKRailwayTicketResult>() {
			public IpwsInkarta$IpwsIKRailwayTicketResult create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKRailwayTicketResult(oIn);
			}
			public IpwsInkarta$IpwsIKRailwayTicketResult[] newArray(int size) {
				return new IpwsInkarta$IpwsIKRailwayTicketResult[size];
			}
        };

		public final boolean bIsComplete;
        public final ImmutableList<String> asVia;
        public final int iPriceHal;
        public final int iLP;
        public final String sErrMessage;
        public final ImmutableList<IpwsBuyProcess$IpwsDocConditions> aoDocConditions;
        /**
         * The only non-final field, so it can be changed after construction. save() still writes
         * it last and the stream constructor reads it last.
         */
        public boolean bIsCustomer;

        public IpwsInkarta$IpwsIKRailwayTicketResult(JSONObject o) throws JSONException {
            bIsComplete = o.optBoolean("bIsComplete");
            {
                // The list follows the JSON array's order, and an empty array gives an empty list.
                ImmutableList.Builder<String> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr2 = JSONUtils.optJSONArraytNotNull(o, "asVia");
                for (int i = 0; i < asArr2.length(); i++) {
                    oBuilder.add(asArr2.getString(i));
                }
                asVia = oBuilder.build();
            }
            iPriceHal = o.optInt("iPriceHal");
            iLP = o.optInt("iLP");
            sErrMessage = JSONUtils.optStringNotNull(o, "sErrMessage");
            // Assigned before aoDocConditions here, unlike the stream order. In JSON the order
            // does not matter, since members are looked up by name.
            bIsCustomer = o.optBoolean("bIsCustomer");
            {
                ImmutableList.Builder<IpwsBuyProcess$IpwsDocConditions> oBuilder = new ImmutableList.Builder<>();
                JSONArray asArr2 = JSONUtils.optJSONArraytNotNull(o, "aoDocConditions");
                for (int i = 0; i < asArr2.length(); i++) {
                    oBuilder.add(new IpwsBuyProcess$IpwsDocConditions(asArr2.getJSONObject(i)));
                }
                aoDocConditions = oBuilder.build();
            }
        }
        public IpwsInkarta$IpwsIKRailwayTicketResult(ApiDataIO$ApiDataInput oIn) {
            bIsComplete = oIn.readBoolean();
            asVia = oIn.readStrings();
            iPriceHal = oIn.readInt();
            iLP = oIn.readInt();
            sErrMessage = oIn.readString();
            // When getDataAppVersionCode() is 300 or lower, no document conditions were stored, so
            // an empty immutable list is used and nothing is read, which keeps bIsCustomer
            // aligned. Above 300 the list is read before the final boolean.
            aoDocConditions = oIn.getDataAppVersionCode() <= 300 ? ImmutableList.<IpwsBuyProcess$IpwsDocConditions>of() : oIn.readImmutableList(IpwsBuyProcess$IpwsDocConditions.CREATOR);
            bIsCustomer = oIn.readBoolean();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(bIsComplete);
            oOut.writeStrings(asVia);
            oOut.write(iPriceHal);
            oOut.write(iLP);
            oOut.write(sErrMessage);
            oOut.write(aoDocConditions, iFlags);
            oOut.write(bIsCustomer);
        }
    }

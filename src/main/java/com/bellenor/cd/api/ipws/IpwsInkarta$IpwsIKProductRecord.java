/*
 * Holds the record of a bought product: transaction code, card number, text, e-commerce data and a
 * confirmation cart identifier. It is built from JSON or the binary stream. save() always writes
 * all five fields, while the stream constructor reads sConfirmationCartId only when the stored
 * data's version code is high enough.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKProductRecord extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductRecord> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKProductRecord>() {
			public IpwsInkarta$IpwsIKProductRecord create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKProductRecord(oIn);
			}
			public IpwsInkarta$IpwsIKProductRecord[] newArray(int size) {
				return new IpwsInkarta$IpwsIKProductRecord[size];
			}
        };

		public final String sTransCode;
        public final String sCardNum;
        public final String sText;
        public final IpwsTickets$IpwsECommerceData oCommerce;
        public final String sConfirmationCartId;

        public IpwsInkarta$IpwsIKProductRecord(JSONObject o) throws JSONException {
            sTransCode = JSONUtils.optStringNotNull(o, "sTransCode");
            sCardNum = JSONUtils.optStringNotNull(o, "sCardNum");
            sText = JSONUtils.optStringNotNull(o, "sText");
            oCommerce = new IpwsTickets$IpwsECommerceData(JSONUtils.optJSONObjectNotNull(o, "oCommerce"));
            sConfirmationCartId = JSONUtils.optStringNotNull(o, "sConfirmationCartId");
        }
        public IpwsInkarta$IpwsIKProductRecord(ApiDataIO$ApiDataInput oIn) {
            sTransCode = oIn.readString();
            sCardNum = oIn.readString();
            sText = oIn.readString();
            oCommerce = oIn.readObject(IpwsTickets$IpwsECommerceData.CREATOR);
            // When getDataAppVersionCode() is 284 or lower, the stream holds no cart identifier,
            // so nothing is read and the field becomes an empty string. At 285 or above the string
            // is read. This read must stay last, because save() writes the identifier after
            // oCommerce.
            sConfirmationCartId = oIn.getDataAppVersionCode() <= 284 ? "" : oIn.readString();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sTransCode);
            oOut.write(sCardNum);
            oOut.write(sText);
            oOut.write(oCommerce, iFlags);
            oOut.write(sConfirmationCartId);
        }
    }

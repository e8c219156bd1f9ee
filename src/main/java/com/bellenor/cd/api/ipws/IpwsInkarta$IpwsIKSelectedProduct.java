/*
 * Records the choice for a product purchase: card number, application, optional category and
 * period identifiers, start date and pensioner identifier. The caller builds it, it is kept in the
 * binary stream, and createJSON() serialises it into the "oSelectedProduct" member of the buy
 * request. Category and period are the only parts treated as optional, both in the stream and in
 * the JSON.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsIKSelectedProduct extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator<IpwsInkarta$IpwsIKSelectedProduct> CREATOR = new ApiBase$ApiCreator<IpwsInkarta$IpwsIKSelectedProduct>() {
			public IpwsInkarta$IpwsIKSelectedProduct create(ApiDataIO$ApiDataInput oIn) {
				return new IpwsInkarta$IpwsIKSelectedProduct(oIn);
			}
			public IpwsInkarta$IpwsIKSelectedProduct[] newArray(int size) {
				return new IpwsInkarta$IpwsIKSelectedProduct[size];
			}
        };

		public final String sCardNum;
        public final String sApplicationIdent;
        /**
         * Category and period may be null: they are written with writeOpt, read with readOptString
         * and left out of the JSON when null or empty.
         */
        public final String sCategoryIdent;
        public final String sPeriodIdent;
        public final DateMidnight dtValidFrom;
        public final String sPensionerIdent;

        public IpwsInkarta$IpwsIKSelectedProduct(String sCardNum, String sApplicationIdent, String sCategoryIdent, String sPeriodIdent, DateMidnight dtValidFrom, String sPensionerIdent) {
            this.sCardNum = sCardNum;
            this.sApplicationIdent = sApplicationIdent;
            this.sCategoryIdent = sCategoryIdent;
            this.sPeriodIdent = sPeriodIdent;
            this.dtValidFrom = dtValidFrom;
            this.sPensionerIdent = sPensionerIdent;
        }
        public IpwsInkarta$IpwsIKSelectedProduct(ApiDataIO$ApiDataInput oIn) {
            sCardNum = oIn.readString();
            sApplicationIdent = oIn.readString();
            sCategoryIdent = oIn.readOptString();
            sPeriodIdent = oIn.readOptString();
            dtValidFrom = oIn.readDateMidnight();
            sPensionerIdent = oIn.readString();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sCardNum);
            oOut.write(sApplicationIdent);
            oOut.writeOpt(sCategoryIdent);
            oOut.writeOpt(sPeriodIdent);
            oOut.write(dtValidFrom);
            oOut.write(sPensionerIdent);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject oJson = new JSONObject();
            oJson.put("sCardNum", sCardNum);
            oJson.put("sApplicationIdent", sApplicationIdent);
            // TextUtils.isEmpty is true for null and for a zero-length string, so an empty
            // identifier is left out instead of being sent as an empty string. The other fields
            // are always put, and org.json drops any that is null.
            if (!TextUtils.isEmpty(sCategoryIdent)) {
                oJson.put("sCategoryIdent", sCategoryIdent);
            }
            if (!TextUtils.isEmpty(sPeriodIdent)) {
                oJson.put("sPeriodIdent", sPeriodIdent);
            }
            // The date goes through IpwsUtils.convertDateToJSON, the same conversion
            // IpwsIKRailwayTicketParam uses.
            oJson.put("dtValidFrom", IpwsUtils.convertDateToJSON(dtValidFrom));
            oJson.put("sPensionerIdent", sPensionerIdent);
            return oJson;
        }
    }

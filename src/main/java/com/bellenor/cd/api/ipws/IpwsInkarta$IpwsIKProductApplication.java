/*
 * Abstract base for product applications that holds an identifier and display text and picks the
 * concrete subclass from the JSON "iAppType" code. Subclasses extend both constructors and save().
 * Each must return from getAppType() the code that createFromJsonIfCan maps to it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

	public abstract class IpwsInkarta$IpwsIKProductApplication extends ApiBase$ApiParcelable {
        public final String sIdent;
        public final String sText;

        /**
         * A missing "iAppType" reads as 0 and so gives a common application. Any other code than 0
         * or 1, such as 2, returns null, which the caller must skip.
         */
        public static IpwsInkarta$IpwsIKProductApplication createFromJsonIfCan(JSONObject o) throws JSONException {
            int iAppType = o.optInt("iAppType");
            switch (iAppType) {
                case 0: return new IpwsInkarta$IpwsIKCommonProductApplication(o);
                case 1: return new IpwsInkarta$IpwsIKRailwayTicketProductApplication(o);
                default: return null;
            }
        }

        protected IpwsInkarta$IpwsIKProductApplication(JSONObject o) {
            sIdent = JSONUtils.optStringNotNull(o, "sIdent");
            sText = JSONUtils.optStringNotNull(o, "sText");
        }
        public IpwsInkarta$IpwsIKProductApplication(ApiDataIO$ApiDataInput oIn) {
            sIdent = oIn.readString();
            sText = oIn.readString();
        }

        @Override public void save(ApiDataIO$ApiDataOutput oOut, int iFlags) {
            oOut.write(sIdent);
            oOut.write(sText);
        }

        public abstract int getAppType();
    }

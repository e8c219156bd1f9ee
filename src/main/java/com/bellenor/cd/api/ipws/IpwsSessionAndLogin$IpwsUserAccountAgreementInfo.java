/*
 * Holds a user account's agreement state: the agreed and latest agreement versions, an integer
 * next-check value and a text. It is built from server JSON nested in IpwsUserAccountDetail or
 * from stored binary data, and save writes it back in the same order. equals and hashCode cover
 * all four fields, and DEFAULT provides empty version lists, 0 and an empty text.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsUserAccountAgreementInfo extends ApiBase$ApiParcelable {
        public final IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreedVersions, oLastVersions;
        public final int iNextCheck;
        public final String sText;


        public IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreedVersions, IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oLastVersions, int iNextCheck, String sText) {
            this.oAgreedVersions = oAgreedVersions;
            this.oLastVersions = oLastVersions;
            this.iNextCheck = iNextCheck;
            this.sText = sText;
        }

        /**
         * Both version objects are always constructed, even when their keys are missing, and
         * iNextCheck falls back to 0 through optInt.
         */
        public IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(JSONObject json) throws JSONException {
            oAgreedVersions = new IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(JSONUtils.optJSONObjectNotNull(json, "oAgreedVersions"));
            oLastVersions = new IpwsSessionAndLogin$IpwsUserAccountAgreementVersions(JSONUtils.optJSONObjectNotNull(json, "oLastVersions"));
            iNextCheck = json.optInt("iNextCheck");
            sText = JSONUtils.optStringNotNull(json, "sText");
        }

        /**
         * The version objects are read with readOptObject, matching writeOpt in save, so this path
         * can carry nulls that the JSON constructor never produces. Data with a data app version
         * code of 117 or lower has no stored text, so nothing is read for it and sText becomes an
         * empty string.
         */
        public IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(ApiDataIO$ApiDataInput in) {
            oAgreedVersions = (IpwsSessionAndLogin$IpwsUserAccountAgreementVersions) in.readOptObject(IpwsSessionAndLogin$IpwsUserAccountAgreementVersions.CREATOR);
            oLastVersions = (IpwsSessionAndLogin$IpwsUserAccountAgreementVersions) in.readOptObject(IpwsSessionAndLogin$IpwsUserAccountAgreementVersions.CREATOR);
            iNextCheck = in.readInt();
            sText = (in.getDataAppVersionCode() <= 117) ? "" : in.readString();
        }

        /**
         * The field order has to match the reading constructor. Because sText comes last, the
         * reader can skip it for old data without misaligning the earlier fields.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.writeOpt(oAgreedVersions, flags);
            out.writeOpt(oLastVersions, flags);
            out.write(iNextCheck);
            out.write(sText);
        }

        @Override
        public int hashCode() {
            // Uses the null-checked hash helpers for the version objects, because the binary path
            // may leave them null; the versions class caches its own hash.
            int result = 17;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(oAgreedVersions);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(oLastVersions);
            result = 29 * result + iNextCheck;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sText);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            else if (!(obj instanceof IpwsSessionAndLogin$IpwsUserAccountAgreementInfo)) return false;
            else {
                IpwsSessionAndLogin$IpwsUserAccountAgreementInfo x = (IpwsSessionAndLogin$IpwsUserAccountAgreementInfo)obj;
                // Version objects compare item by item through
                // IpwsUserAccountAgreementVersions.equals, so two infos read separately but
                // holding the same versions are equal.
                return EqualsUtils.equalsCheckNull(oAgreedVersions, x.oAgreedVersions)
                        && EqualsUtils.equalsCheckNull(oLastVersions, x.oLastVersions)
                        && iNextCheck == x.iNextCheck
                        && EqualsUtils.equalsCheckNull(sText, x.sText);
            }
        }


        /**
         * Both version fields point to the one shared IpwsUserAccountAgreementVersions.DEFAULT,
         * whose two lists are empty.
         */
        public static final IpwsSessionAndLogin$IpwsUserAccountAgreementInfo DEFAULT = new IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(IpwsSessionAndLogin$IpwsUserAccountAgreementVersions.DEFAULT, IpwsSessionAndLogin$IpwsUserAccountAgreementVersions.DEFAULT, 0, "");

        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsSessionAndLogin$IpwsUserAccountAgreementInfo create(ApiDataIO$ApiDataInput in) {
                return new IpwsSessionAndLogin$IpwsUserAccountAgreementInfo(in);
            }

            @Override
            public IpwsSessionAndLogin$IpwsUserAccountAgreementInfo[] newArray(int size) {
                return new IpwsSessionAndLogin$IpwsUserAccountAgreementInfo[size];
            }
        };
    }

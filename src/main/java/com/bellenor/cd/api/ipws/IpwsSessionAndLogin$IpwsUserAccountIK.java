/*
 * Holds one card entry of a user account: a card number, a name, an integer card type, a duplicate
 * reference string and a flag. It is built from server JSON or from stored binary data, save
 * writes all five fields in reading order, and equals and hashCode cover every field.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsUserAccountIK extends ApiBase$ApiParcelable {
        public final String sCardNum;
        public final String sName;
        public final int iCardType;
        public final String sDuplicateOIK;
        public final boolean bSLUK;


        /**
         * optInt and optBoolean give 0 and false for missing keys, so a card with no type matches
         * neither type lookup in IpwsUserAccountIKList.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIK(JSONObject json) {
            sCardNum = JSONUtils.optStringNotNull(json, "sCardNum");
            sName = JSONUtils.optStringNotNull(json, "sName");
            iCardType = json.optInt("iCardType");
            sDuplicateOIK = JSONUtils.optStringNotNull(json, "sDuplicateOIK");
            bSLUK = json.optBoolean("bSLUK");
        }

        /**
         * Fields are read in save's order. Data with a data app version code of 165 or lower has
         * no stored flag, so bSLUK is not read and stays false.
         */
        public IpwsSessionAndLogin$IpwsUserAccountIK(ApiDataIO$ApiDataInput in) {
            sCardNum = in.readString();
            sName = in.readString();
            iCardType = in.readInt();
            sDuplicateOIK = in.readString();
            bSLUK = (in.getDataAppVersionCode() <= 165) ? false : in.readBoolean();
        }

        /**
         * bSLUK is written last, which lets the reader skip it for older data without misaligning
         * the other fields.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.write(sCardNum);
            out.write(sName);
            out.write(iCardType);
            out.write(sDuplicateOIK);
            out.write(bSLUK);
        }

        @Override
        public int hashCode() {
            // The 17/29 fold adds the int card type directly and the flag as 1 or 0. Because the
            // flag is the last term, flipping bSLUK with all other fields unchanged moves the hash
            // by exactly 1.
            int result = 17;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sCardNum);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sName);
            result = 29 * result + iCardType;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sDuplicateOIK);
            result = 29 * result + (bSLUK ? 1 : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            else if (!(obj instanceof IpwsSessionAndLogin$IpwsUserAccountIK)) return false;
            else {
                IpwsSessionAndLogin$IpwsUserAccountIK x = (IpwsSessionAndLogin$IpwsUserAccountIK)obj;
                return EqualsUtils.equalsCheckNull(sCardNum, x.sCardNum)
                        && EqualsUtils.equalsCheckNull(sName, x.sName)
                        && iCardType == x.iCardType
                        && EqualsUtils.equalsCheckNull(sDuplicateOIK, x.sDuplicateOIK)
                        && bSLUK == x.bSLUK;
            }
        }


        /**
         * IpwsUserAccountIKList uses this to rebuild its card list from stored data.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsSessionAndLogin$IpwsUserAccountIK create(ApiDataIO$ApiDataInput in) {
                return new IpwsSessionAndLogin$IpwsUserAccountIK(in);
            }

            @Override
            public IpwsSessionAndLogin$IpwsUserAccountIK[] newArray(int size) {
                return new IpwsSessionAndLogin$IpwsUserAccountIK[size];
            }
        };
    }

/*
 * Holds a user's name parts, titles, avatar URL and contact data. An instance is built either from
 * a server JSON object or from stored binary data, and save writes it back in the same field
 * order. equals and hashCode cover all seven strings, and two helpers join the non-empty name
 * parts with single spaces for display.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsLoginInfo extends ApiBase$ApiParcelable {
        public final String sFirstName;
        public final String sSurname;
        public final String sAvatarUrl;
        public final String sTitleBefore;
        public final String sTitleAfter;
        public final String sEmail;
        public final String sPhone;


        /**
         * Reads the seven keys by name; each JSON key matches its field name.
         */
        public IpwsSessionAndLogin$IpwsLoginInfo(JSONObject json) {
            sFirstName = JSONUtils.optStringNotNull(json, "sFirstName");
            sSurname = JSONUtils.optStringNotNull(json, "sSurname");
            sAvatarUrl = JSONUtils.optStringNotNull(json, "sAvatarUrl");
            sTitleBefore = JSONUtils.optStringNotNull(json, "sTitleBefore");
            sTitleAfter = JSONUtils.optStringNotNull(json, "sTitleAfter");
            sEmail = JSONUtils.optStringNotNull(json, "sEmail");
            sPhone = JSONUtils.optStringNotNull(json, "sPhone");
        }

        /**
         * Reads fields in exactly the order save writes them. Data with a data app version code of
         * 56 or lower carries no sAvatarUrl, so nothing is read for it and it becomes an empty
         * string, which keeps the following reads aligned.
         */
        public IpwsSessionAndLogin$IpwsLoginInfo(ApiDataIO$ApiDataInput in) {
            sFirstName = in.readString();
            sSurname = in.readString();
            sAvatarUrl = (in.getDataAppVersionCode() > 56) ? in.readString() : "";
            sTitleBefore = in.readString();
            sTitleAfter = in.readString();
            sEmail = in.readString();
            sPhone = in.readString();
        }

        /**
         * Always writes all seven strings, including sAvatarUrl. The reading constructor depends
         * on this order, so a new field has to be appended here and gated by version there.
         */
        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags) {
            out.write(sFirstName);
            out.write(sSurname);
            out.write(sAvatarUrl);
            out.write(sTitleBefore);
            out.write(sTitleAfter);
            out.write(sEmail);
            out.write(sPhone);
        }

        @Override
        public int hashCode() {
            // Folds field hashes with the 17/29 scheme over the same seven fields that equals
            // compares, so equal objects hash equally.
            int result = 17;
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sFirstName);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sSurname);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sAvatarUrl);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sTitleBefore);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sTitleAfter);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sEmail);
            result = 29 * result + EqualsUtils.hashCodeCheckNull(sPhone);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            else if (!(obj instanceof IpwsSessionAndLogin$IpwsLoginInfo)) return false;
            else {
                IpwsSessionAndLogin$IpwsLoginInfo x = (IpwsSessionAndLogin$IpwsLoginInfo)obj;
                return EqualsUtils.equalsCheckNull(sFirstName, x.sFirstName)
                        && EqualsUtils.equalsCheckNull(sSurname, x.sSurname)
                        && EqualsUtils.equalsCheckNull(sAvatarUrl, x.sAvatarUrl)
                        && EqualsUtils.equalsCheckNull(sTitleBefore, x.sTitleBefore)
                        && EqualsUtils.equalsCheckNull(sTitleAfter, x.sTitleAfter)
                        && EqualsUtils.equalsCheckNull(sEmail, x.sEmail)
                        && EqualsUtils.equalsCheckNull(sPhone, x.sPhone);
            }
        }


        /**
         * Rebuilds instances from stored data through the reading constructor.
         */
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            @Override
            public IpwsSessionAndLogin$IpwsLoginInfo create(ApiDataIO$ApiDataInput in) {
                return new IpwsSessionAndLogin$IpwsLoginInfo(in);
            }

            @Override
            public IpwsSessionAndLogin$IpwsLoginInfo[] newArray(int size) {
                return new IpwsSessionAndLogin$IpwsLoginInfo[size];
            }
        };


        /**
         * Joins title before, first name, surname and title after. For example, an empty title
         * before, first name "F", surname "S" and title after "T" give "F S T", with no leading or
         * doubled spaces.
         */
        public String generateUserName() {
            StringBuilder userName = new StringBuilder();
            appendUserNamePart(userName, sTitleBefore);
            appendUserNamePart(userName, sFirstName);
            appendUserNamePart(userName, sSurname);
            appendUserNamePart(userName, sTitleAfter);
            return userName.toString();
        }

        /**
         * Same joining as generateUserName but without the titles; when both parts are empty it
         * returns an empty string.
         */
        public String generateFirstAndLastName() {
            StringBuilder userName = new StringBuilder();
            appendUserNamePart(userName, sFirstName);
            appendUserNamePart(userName, sSurname);
            return userName.toString();
        }

        /**
         * Skips null or empty parts, and adds a separating space only when something has already
         * been appended.
         */
        private void appendUserNamePart(StringBuilder str, String part) {
            if (!TextUtils.isEmpty(part)) {
                if (str.length() > 0) {
                    str.append(' ');
                }
                str.append(part);
            }
        }

    }

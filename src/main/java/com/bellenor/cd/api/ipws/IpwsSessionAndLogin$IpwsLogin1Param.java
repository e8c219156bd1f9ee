/*
 * Builds the Login1 request. The user description, user name and password go into the
 * session-based request body, optionally with agreement versions, and the reply's "d" object
 * becomes an IpwsUserAccountDetail. It differs from the Login request in both the optional
 * versions and the richer result type.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsLogin1Param extends IpwsCommon$IpwsParamSession {
        public final String sUserDesc;
        public final String sUser;
        public final String sPwd;
        public final IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreementVersions;

        public IpwsSessionAndLogin$IpwsLogin1Param(int retries, String sUserDesc, String sUser, String sPwd, IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreementVersions) {
            super(retries);
            this.sUserDesc = sUserDesc;
            this.sUser = sUser;
            this.sPwd = sPwd;
            this.oAgreementVersions = oAgreementVersions;
        }

        @Override
        public String getSubPath() {
            return "Login1";
        }

        /**
         * Puts the three strings unconditionally; any that are null are left out, because org.json
         * removes a key put with null.
         */
        @Override
        public JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
            json.put("sUserDesc", sUserDesc);
            json.put("sUser", sUser);
            json.put("sPwd", sPwd);

            // The versions are optional: when null, the key is omitted entirely rather than sent
            // as an empty object.
            if (oAgreementVersions != null) {
                json.put("oAgreementVersions", oAgreementVersions.createJSON());
            }

            return json;
        }

        @Override
        protected IpwsSessionAndLogin$IpwsUserAccountDetail parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) throws JSONException {
            // Uses the same IpwsUserAccountDetail constructor as GetUserAccountDetail, so both
            // calls yield the same result shape.
            return new IpwsSessionAndLogin$IpwsUserAccountDetail(context, JSONUtils.optJSONObjectNotNull(res, "d"));
        }
    }

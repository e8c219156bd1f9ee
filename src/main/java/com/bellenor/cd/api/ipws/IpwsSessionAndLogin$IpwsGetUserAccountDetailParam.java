/*
 * Builds the GetUserAccountDetail request on the session-based request base. It sends the avatar
 * URL and, when present, the agreement versions, then parses the reply's "d" object into an
 * IpwsUserAccountDetail, passing the context through so the avatar image can be stored.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsGetUserAccountDetailParam extends IpwsCommon$IpwsParamSession {
        public final String email, password;
        public final String sAvatarUrl;
        public final IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreementVersions;


        public IpwsSessionAndLogin$IpwsGetUserAccountDetailParam(int retries, String email, String password, String sAvatarUrl, IpwsSessionAndLogin$IpwsUserAccountAgreementVersions oAgreementVersions) {
            super(retries);
            this.email = email;
            this.password = password;
            this.sAvatarUrl = sAvatarUrl;
            this.oAgreementVersions = oAgreementVersions;
        }


        /**
         * Only sAvatarUrl and oAgreementVersions go into the body. A null sAvatarUrl drops its
         * key, because org.json put removes a key whose value is null.
         */
        @Override
        protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {

            json.put("sAvatarUrl", sAvatarUrl);

            if (oAgreementVersions != null) {
                json.put("oAgreementVersions", oAgreementVersions.createJSON());
            }

            return json;
        }

        @Override
        protected String getSubPath() {
            return "GetUserAccountDetail";
        }

        @Override
        protected IpwsSessionAndLogin$IpwsUserAccountDetail parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) throws JSONException {
            // The context is handed on because the IpwsUserAccountDetail constructor may save
            // decoded avatar bytes through it.
            return new IpwsSessionAndLogin$IpwsUserAccountDetail(context, JSONUtils.optJSONObjectNotNull(res, "d"));
        }
    }

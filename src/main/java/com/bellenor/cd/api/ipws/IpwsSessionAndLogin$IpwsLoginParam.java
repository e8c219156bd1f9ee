/*
 * Builds the Login request on the session-based request base. The user description, user name and
 * password go into the body, and the reply's "d" object is parsed into an IpwsLoginInfo, unlike
 * Login1, which returns a full account detail.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsLoginParam extends IpwsCommon$IpwsParamSession {
        public final String sUserDesc;
        public final String sUser;
        public final String sPwd;


        public IpwsSessionAndLogin$IpwsLoginParam(int retries, String sUserDesc, String sUser, String sPwd) {
            super(retries);
            this.sUserDesc = sUserDesc;
            this.sUser = sUser;
            this.sPwd = sPwd;
        }


        @Override
        public String getSubPath() {
            return "Login";
        }

        @Override
        public JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
            json.put("sUserDesc", sUserDesc);
            json.put("sUser", sUser);
            json.put("sPwd", sPwd);
            return json;
        }

        /**
         * Declares no JSONException, matching the IpwsLoginInfo JSON constructor, which declares
         * none either.
         */
        @Override
        protected IpwsSessionAndLogin$IpwsLoginInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) {
            return new IpwsSessionAndLogin$IpwsLoginInfo(JSONUtils.optJSONObjectNotNull(res, "d"));
        }
    }

/*
 * Builds the Logoff request: it adds nothing to the session-based request body and discards the
 * reply, so callers get null as the result.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsLogoffParam extends IpwsCommon$IpwsParamSession {
        public IpwsSessionAndLogin$IpwsLogoffParam(int retries) {
            super(retries);
        }


        @Override
        public String getSubPath() {
            return "Logoff";
        }

        @Override
        public JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) {
            return json;
        }

        /**
         * Returns null whatever the server sends; nothing in the reply is examined here.
         */
        @Override
        protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) {
            return null;
        }
    }

/*
 * Builds the Register request: the registration data is nested under "oRegistrationInfo" in the
 * session-based request body, and the reply is discarded.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsRegisterParam extends IpwsCommon$IpwsParamSession {
        public final IpwsSessionAndLogin$IpwsRegistrationInfo info;

        public IpwsSessionAndLogin$IpwsRegisterParam(IpwsSessionAndLogin$IpwsRegistrationInfo info) {
            // The retry count is fixed at 3 here rather than passed in, as the other request
            // constructors do.
            super(3);
            this.info = info;
        }

        @Override
        protected String getSubPath() {
            return "Register";
        }

        @Override
        protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
            // info has to be non-null, since its createJSON is called directly.
            json.put("oRegistrationInfo", info.createJSON());
            return json;
        }

        @Override
        protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) {
            return null;
        }
    }

/*
 * Builds the SendFeedback request. The user description, contact details, text and a category
 * number go into the session-based request body, and the reply is discarded, so the result is
 * null.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsSendFeedbackParam extends IpwsCommon$IpwsParamSession {
        public final String sUserDesc;
        public final String sEmail;
        public final String sPhone;
        public final String sText;
        public final int iFeedbackCategory;


        public IpwsSessionAndLogin$IpwsSendFeedbackParam(int retries, String sUserDesc, String sEmail, String sPhone, String sText, int iFeedbackCategory) {
            super(retries);
            this.sUserDesc = sUserDesc;
            this.sEmail = sEmail;
            this.sPhone = sPhone;
            this.sText = sText;
            this.iFeedbackCategory = iFeedbackCategory;
        }


        @Override
        public String getSubPath() {
            return "SendFeedback";
        }

        /**
         * Puts all five values unconditionally. Null strings drop their keys, while
         * iFeedbackCategory is always sent, even when it is 0.
         */
        @Override
        public JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
            json.put("sUserDesc", sUserDesc);
            json.put("sEmail", sEmail);
            json.put("sPhone", sPhone);
            json.put("sText", sText);
            json.put("iFeedbackCategory", iFeedbackCategory);
            return json;
        }

        /**
         * Returns null regardless of the reply body.
         */
        @Override
        protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) {
            return null;
        }
    }

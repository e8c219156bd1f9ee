/*
 * Builds the CreateSession request. The constructor captures app, user, token and notification
 * data; getPostContent copies them into the request JSON; parseResultJson turns the reply's "d"
 * object into an IpwsSessionInfo. Unlike the other request classes here, it extends
 * IpwsCommon$IpwsParam rather than IpwsCommon$IpwsParamSession, and it overrides getPostContent
 * directly.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsCreateSessionParam extends IpwsCommon$IpwsParam {
        public final String sAppID;
        public final String sUserDesc;
        public final String sUser;
        public final String sPwd;
        public final String sToken;
        public final int iTokenType;
        public final String sExpiredTokenToRemove;
        /**
         * Serialized through its own createJSON in getPostContent, so it has to be non-null by the
         * time the request body is built.
         */
        public final IpwsSessionAndLogin$IpwsRegisterNotificationsSettings oRegisterNotificationsSettings;


        public IpwsSessionAndLogin$IpwsCreateSessionParam(int retries, String sAppID, String sUserDesc, String sUser, String sPwd, String sToken, int iTokenType, String sExpiredTokenToRemove, IpwsSessionAndLogin$IpwsRegisterNotificationsSettings oRegisterNotificationsSettings) {
            super(retries);
            this.sAppID = sAppID;
            this.sUserDesc = sUserDesc;
            this.sUser = sUser;
            this.sPwd = sPwd;
            this.sToken = sToken;
            this.iTokenType = iTokenType;
            this.sExpiredTokenToRemove = sExpiredTokenToRemove;
            this.oRegisterNotificationsSettings = oRegisterNotificationsSettings;
        }


        @Override
        public String getSubPath() {
            return "CreateSession";
        }

        /**
         * Fills the JSON object passed in and returns that same object. org.json removes a key
         * that is put with a null value, so null string fields are simply left out of the request.
         */
        @Override
        public JSONObject getPostContent(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException {
            json.put("sAppID", sAppID);
            json.put("sUserDesc", sUserDesc);
            json.put("sUser", sUser);
            json.put("sPwd", sPwd);
            json.put("sToken", sToken);
            json.put("iTokenType", iTokenType);
            // The isEmpty test also rejects an empty string, so the key is sent only when an
            // actual token to remove is given.
            if (!TextUtils.isEmpty(sExpiredTokenToRemove)) {
                json.put("sExpiredTokenToRemove", sExpiredTokenToRemove);
            }

            json.put("oRegisterNotificationsSettings", oRegisterNotificationsSettings.createJSON());

            return json;
        }

        @Override
        protected IpwsSessionAndLogin$IpwsSessionInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject res) throws JSONException {
            // getJSONObject throws JSONException when "d" is missing or is not an object, unlike
            // the opt lookups used by the other parsers here.
            return new IpwsSessionAndLogin$IpwsSessionInfo(res.getJSONObject("d"));
        }
    }

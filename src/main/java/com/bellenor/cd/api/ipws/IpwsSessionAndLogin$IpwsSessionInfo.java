/*
 * Parses a CreateSession reply object into the session id, a test flag, the login details, and a
 * login error code with its message.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsSessionInfo {
        public final boolean bTest;
        public final String sSessionID;
        public final IpwsSessionAndLogin$IpwsLoginInfo oLoginInfo;
        public final int iLoginErr;
        public final String sLoginErr;


        /**
         * optBoolean and optInt yield false and 0 for missing keys. oLoginInfo is always
         * constructed, even when the reply has no oLoginInfo object.
         */
        public IpwsSessionAndLogin$IpwsSessionInfo(JSONObject json) {
            this.bTest = json.optBoolean("bTest");
            this.sSessionID = JSONUtils.optStringNotNull(json, "sSessionID");
            oLoginInfo = new IpwsSessionAndLogin$IpwsLoginInfo(JSONUtils.optJSONObjectNotNull(json, "oLoginInfo"));
            iLoginErr = json.optInt("iLoginErr");
            sLoginErr = JSONUtils.optStringNotNull(json, "sLoginErr");
        }
    }

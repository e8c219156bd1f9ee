/*
 * Holds a first name, surname and e-mail as plain values and turns them into the JSON object that
 * the Register request nests in its body.
 */
package com.bellenor.cd.api.ipws;

import org.json.JSONException;
import org.json.JSONObject;

    public class IpwsSessionAndLogin$IpwsRegistrationInfo {
        public final String sFirstName, sSurname, sEmail;


        public IpwsSessionAndLogin$IpwsRegistrationInfo(String sFirstName, String sSurname, String sEmail) {
            this.sFirstName = sFirstName;
            this.sSurname = sSurname;
            this.sEmail = sEmail;
        }

        public JSONObject createJSON() throws JSONException {
            // Null fields are left out of the result, since org.json removes a key that is put
            // with null.
            JSONObject json = new JSONObject();
            json.put("sFirstName", sFirstName);
            json.put("sSurname", sSurname);
            json.put("sEmail", sEmail);
            return json;
        }
    }

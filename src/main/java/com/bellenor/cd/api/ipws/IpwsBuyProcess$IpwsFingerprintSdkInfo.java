/*
 * Groups six values and turns them into a JSON object under keys equal to the field names. It only
 * builds outgoing JSON and has no parser of its own.
 */
package com.bellenor.cd.api.ipws;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsFingerprintSdkInfo {

    public final String sAppId;
    public final String sEncData;
    public final String sEphemPublicKey;
    public final int iMaxTimeout;
    public final String sReferenceNumber;
    public final String sTransId;

    public IpwsBuyProcess$IpwsFingerprintSdkInfo(
            String sAppId,
            String sEncData,
            String sEphemPublicKey,
            int iMaxTimeout,
            String sReferenceNumber,
            String sTransId)
    {
        this.sAppId = sAppId;
        this.sEncData = sEncData;
        this.sEphemPublicKey = sEphemPublicKey;
        this.iMaxTimeout = iMaxTimeout;
        this.sReferenceNumber = sReferenceNumber;
        this.sTransId = sTransId;
    }

    /**
     * Builds a fresh object on every call. In org.json, putting a null value removes the key, so
     * any null string field is left out of the result.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("sAppId", sAppId);
        json.put("sEncData", sEncData);
        json.put("sEphemPublicKey", sEphemPublicKey);
        // Written as a JSON number, unlike the other five fields, which are strings.
        json.put("iMaxTimeout", iMaxTimeout);
        json.put("sReferenceNumber", sReferenceNumber);
        json.put("sTransId", sTransId);

        return json;
    }
}

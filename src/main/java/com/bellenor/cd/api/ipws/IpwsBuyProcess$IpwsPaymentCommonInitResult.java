/*
 * Holds the fingerprint SDK setup, built from the "oFingerprintSdkInit" object of the init reply
 * when the result is constructed.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonInitResult {

    public final IpwsBuyProcess$IpwsFingerprintSdkInit oFingerprintSdkInit;

    public IpwsBuyProcess$IpwsPaymentCommonInitResult(JSONObject oJson) {
        this.oFingerprintSdkInit  = new IpwsBuyProcess$IpwsFingerprintSdkInit(JSONUtils.optJSONObjectNotNull(oJson, "oFingerprintSdkInit"));
    }

}

/*
 * Reads sResultUrl from the "d" object of the finish reply. The field is set once, on
 * construction.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonFinishResult {

    public final String sResultUrl;

    public IpwsBuyProcess$IpwsPaymentCommonFinishResult(JSONObject oJson) {
        this.sResultUrl = JSONUtils.optStringNotNull(oJson, "sResultUrl");
    }

}

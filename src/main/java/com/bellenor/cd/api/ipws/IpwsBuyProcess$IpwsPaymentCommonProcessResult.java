/*
 * Holds the process reply's result URL and an authentication object that can be null.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonProcessResult {

    public final String sResultUrl;
    public final IpwsBuyProcess$IpwsAuthenticate oAuthenticate;

    public IpwsBuyProcess$IpwsPaymentCommonProcessResult(JSONObject oJson) throws JSONException {
        this.sResultUrl = JSONUtils.optStringNotNull(oJson, "sResultUrl");
        // isNull is true for a missing key or a JSON null, and either gives null here. Any other
        // value that is not an object makes getJSONObject throw.
        this.oAuthenticate = oJson.isNull("oAuthenticate") ? null : new IpwsBuyProcess$IpwsAuthenticate(oJson.getJSONObject("oAuthenticate"));
    }

}

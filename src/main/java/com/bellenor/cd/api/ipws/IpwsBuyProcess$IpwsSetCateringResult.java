/*
 * Parses a catering-set reply from JSON into optional price data and optional catering data;
 * unlike its sibling results it has no stream form.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsSetCateringResult {
    public final IpwsBuyProcess$IpwsCompletePriceData oPriceData;
    public final IpwsBuyProcess$IpwsCatering oCatering;

    public IpwsBuyProcess$IpwsSetCateringResult(JSONObject json, int iLangId) throws JSONException {
        // isNull is true when the key is absent or JSON null, so each field is either parsed or
        // left null independently.
        this.oPriceData = json.isNull("oPriceData") ? null : new IpwsBuyProcess$IpwsCompletePriceData(JSONUtils.optJSONObjectNotNull(json, "oPriceData"), iLangId);
        this.oCatering = json.isNull("oCatering") ? null : new IpwsBuyProcess$IpwsCatering(JSONUtils.optJSONObjectNotNull(json, "oCatering"));
    }
}

/*
 * Reads the payment-start reply, which holds a URL, a check-app warning, Google Pay init data and
 * flags.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonStartResult 
{
	public final String sUrl;
	public final String sCheckAppWarning;
	public final IpwsBuyProcess$IpwsGooglePayInitParams oGooglePayData;
	public final int iFlags;

	public IpwsBuyProcess$IpwsPaymentCommonStartResult(JSONObject dataJson) throws JSONException 
	{
		sUrl = JSONUtils.optStringNotNull(dataJson, "sUrl");
		sCheckAppWarning = JSONUtils.optStringNotNull(dataJson, "sCheckAppWarning");
		// The Google Pay params object is always constructed, even when the reply has no such key.
		oGooglePayData = new IpwsBuyProcess$IpwsGooglePayInitParams(JSONUtils.optJSONObjectNotNull(dataJson, "oGooglePayData"));
		// optInt gives 0 when "iFlags" is missing or not numeric.
		iFlags = dataJson.optInt("iFlags");
	}
}

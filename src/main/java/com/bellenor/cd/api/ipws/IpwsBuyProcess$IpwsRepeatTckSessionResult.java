/*
 * Wraps optional repeat data read from JSON: oRepeatData is null when the key is missing or JSON
 * null, and iAppVer is passed down unchanged.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsRepeatTckSessionResult {

	public final IpwsBuyProcess$IpwsRepeatSessionData oRepeatData;

	public IpwsBuyProcess$IpwsRepeatTckSessionResult(JSONObject p, int iAppVer) throws JSONException {
		oRepeatData = p.isNull("oRepeatData") ? null : new IpwsBuyProcess$IpwsRepeatSessionData(JSONUtils.optJSONObjectNotNull(p, "oRepeatData"), iAppVer);
	}
}

/*
 * Reads from JSON only: an IpwsTckSessionResult built with the given app version, the oThere
 * connection, and an optional oBack connection.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsRepeatSessionData {

	public final IpwsBuyProcess$IpwsTckSessionResult oResult;
	public final IpwsBuyProcess$IpwsRepeatConnection oThere;
    public final IpwsBuyProcess$IpwsRepeatConnection oBack;

	public IpwsBuyProcess$IpwsRepeatSessionData(JSONObject oData, int iAppVer) throws JSONException {
		oResult = new IpwsBuyProcess$IpwsTckSessionResult(JSONUtils.optJSONObjectNotNull(oData, "oResult"), iAppVer);
		oThere = new IpwsBuyProcess$IpwsRepeatConnection(JSONUtils.optJSONObjectNotNull(oData, "oThere"));
		// isNull is true both for a missing key and for JSON null, so either case leaves oBack
		// null, while oThere is always built.
		oBack = oData.isNull("oBack") ? null : new IpwsBuyProcess$IpwsRepeatConnection(JSONUtils.optJSONObjectNotNull(oData, "oBack"));
	}
}

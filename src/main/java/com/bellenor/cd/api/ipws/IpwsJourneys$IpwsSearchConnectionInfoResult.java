/*
 * Holds the search reply: a result code and a handle, both defaulting to 0, the first page of
 * connections, and oWasInfo kept as raw JSON text.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsSearchConnectionInfoResult {
		public final int iResult;
		public final int iHandle;
		public final IpwsJourneys$IpwsConnectionListInfo oConnInfo;
		public final String oWasInfo; // jdata
		
		public IpwsJourneys$IpwsSearchConnectionInfoResult(JSONObject jObj) throws JSONException {
			this.iResult = jObj.optInt("iResult");
			this.iHandle = jObj.optInt("iHandle");
			this.oConnInfo = new IpwsJourneys$IpwsConnectionListInfo(JSONUtils.optJSONObjectNotNull(jObj, "oConnInfo"));
			// isNull is true both for an absent key and for JSON null, and either gives null;
			// otherwise the value must be an object, which is stored serialized as a string.
			this.oWasInfo = jObj.isNull("oWasInfo") ? null : jObj.getJSONObject("oWasInfo").toString();
		}
		
	}

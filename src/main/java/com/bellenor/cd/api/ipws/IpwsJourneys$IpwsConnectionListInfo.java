/*
 * Holds one page of search results: two flags from the reply telling whether earlier and later
 * pages may be requested, and the page's connections in server order. Absent flags read as false.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionListInfo {
		public final boolean bAllowPrev;
		public final boolean bAllowNext;
		public final ImmutableList<IpwsJourneys$IpwsConnectionInfo1> aoConnections;
		
		public IpwsJourneys$IpwsConnectionListInfo(JSONObject jObj) throws JSONException {
			this.bAllowPrev = jObj.optBoolean("bAllowPrev");
			this.bAllowNext = jObj.optBoolean("bAllowNext");
			ImmutableList.Builder<IpwsJourneys$IpwsConnectionInfo1> aoConnectionsBuilder = new ImmutableList.Builder<IpwsJourneys$IpwsConnectionInfo1>();
			JSONArray aoConnectionsJa = JSONUtils.optJSONArraytNotNull(jObj, "aoConnections");
			// Each element is parsed into a list-level connection; a non-object element throws
			// JSONException and aborts the page.
			for (int i = 0; i < aoConnectionsJa.length(); i++) aoConnectionsBuilder.add(new IpwsJourneys$IpwsConnectionInfo1(aoConnectionsJa.getJSONObject(i)));
			this.aoConnections = aoConnectionsBuilder.build();
		}
		
	}

/*
 * Turns the aoBaseTickets JSON array into an immutable list of shared tickets in array order. Each
 * element must be a JSON object, otherwise getJSONObject throws a JSONException that this
 * constructor passes on.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsSharedTickets$IpwsBaseSharedTicketResult
{
    public final ImmutableList<IpwsSharedTickets$IpwsBaseSharedTicket> aoBaseTickets;
	
	public IpwsSharedTickets$IpwsBaseSharedTicketResult(JSONObject json) throws JSONException {
		ImmutableList.Builder<IpwsSharedTickets$IpwsBaseSharedTicket> b = new ImmutableList.Builder<>();
		JSONArray ja = JSONUtils.optJSONArraytNotNull(json, "aoBaseTickets");
		for(int i = 0; i < ja.length(); i++) {
			b.add(new IpwsSharedTickets$IpwsBaseSharedTicket(ja.getJSONObject(i)));
		}
		this.aoBaseTickets = b.build(); 
	}
}

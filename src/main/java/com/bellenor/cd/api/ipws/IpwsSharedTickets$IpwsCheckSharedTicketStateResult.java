/*
 * Takes the iFlags value of a state-check response; optInt gives 0 when it is missing or not
 * numeric.
 */
package com.bellenor.cd.api.ipws;

import org.json.JSONObject;

public class IpwsSharedTickets$IpwsCheckSharedTicketStateResult
{
	public final int iFlags;
	
	public IpwsSharedTickets$IpwsCheckSharedTicketStateResult(JSONObject json) {
		this.iFlags = json.optInt("iFlags");
	}
}

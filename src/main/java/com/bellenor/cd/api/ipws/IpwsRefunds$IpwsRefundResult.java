/*
 * Parses the oTicketsHistory object of a JSON response into an IpwsTickets$IpwsTicketsHistory and
 * passes the given context on to it. Unlike its neighbours, it has no stream form.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsRefundResult {

	public final IpwsTickets$IpwsTicketsHistory oTicketsHistory;
	
	public IpwsRefunds$IpwsRefundResult(final IpwsCommon$IIpwsContext ctx, JSONObject oJ) throws JSONException {
		this.oTicketsHistory = new IpwsTickets$IpwsTicketsHistory(ctx, JSONUtils.optJSONObjectNotNull(oJ, "oTicketsHistory"));
	}
}

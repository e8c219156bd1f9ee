/*
 * Builds the session request for the "GetIKRailwayTicketPrice" path. The body and the parsed
 * IpwsIKRailwayTicketResult are the same as in IpwsInkarta$IpwsGetCTPriceParam; only the sub-path
 * differs.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsGetIKRailwayTicketPriceParam extends IpwsCommon$IpwsParamSession {
		public final IpwsInkarta$IpwsIKRailwayTicketParam oParam;

		public IpwsInkarta$IpwsGetIKRailwayTicketPriceParam(IpwsInkarta$IpwsIKRailwayTicketParam oParam) {
			super(3);
			this.oParam = oParam;
		}

		@Override
		protected String getSubPath() {
			return "GetIKRailwayTicketPrice";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			// createJSON() adds "oPassenger" only when the parameter holds one, so the parameter
			// may reach the server without it.
			oPostBody.put("oParam", oParam.createJSON());
			
			return oPostBody;
		}

		@Override
		protected IpwsInkarta$IpwsIKRailwayTicketResult parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			return new IpwsInkarta$IpwsIKRailwayTicketResult(oResultJson.optJSONObject("d"));
		}
	}

/*
 * Builds the session request for the "GetCTProductSetup" path with a card number and a commuter
 * type. The response's "d" member is turned directly into an IpwsIKRailwayTicketProductApplication
 * instead of a full product setup.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsGetCTProductSetupParam extends IpwsCommon$IpwsParamSession {
		public final String sCardNum;
		public final int iCommuterType;

		public IpwsInkarta$IpwsGetCTProductSetupParam(String sCardNum, int iCommuterType) {
			super(3);
			this.sCardNum = sCardNum;
			this.iCommuterType = iCommuterType;
		}

		@Override
		protected String getSubPath() {
			return "GetCTProductSetup";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			oPostBody.put("sCardNum", sCardNum);
			oPostBody.put("iCommuterType", iCommuterType);
			
			return oPostBody;
		}

		@Override
		protected IpwsInkarta$IpwsIKRailwayTicketProductApplication parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			// The result type's constructor also reads the base sIdent and sText members from "d".
			// The iAppType member is not consulted here, unlike in
			// IpwsIKProductApplication.createFromJsonIfCan.
			return new IpwsInkarta$IpwsIKRailwayTicketProductApplication(oResultJson.optJSONObject("d"));
		}
	}

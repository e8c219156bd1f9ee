/*
 * Builds the session request for the "PairIK" path with a card number and its password, and parses
 * the response's "d" member into an IpwsPairIKResult.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsPairIKParam extends IpwsCommon$IpwsParamSession {
		public final String sCardNum;
		public final String sCardPassword;

		public IpwsInkarta$IpwsPairIKParam(String sCardNum, String sCardPassword) {
			super(3);
			this.sCardNum = sCardNum;
			this.sCardPassword = sCardPassword;
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			oPostBody.put("sCardNum", sCardNum);
			// Both values are put as given. A null one makes org.json remove the key, so that
			// member is then absent from the body.
			oPostBody.put("sCardPassword", sCardPassword);
			
			return oPostBody;
		}

		@Override
		protected String getSubPath() {
			return "PairIK";
		}

		@Override
		protected IpwsInkarta$IpwsPairIKResult parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			return new IpwsInkarta$IpwsPairIKResult(JSONUtils.optJSONObjectNotNull(oResultJson, "d"));
		}
	}

/*
 * Builds the session request for the "PairDuplicateIK" path with only a card number. The
 * response's "d" member is parsed into an IpwsPairIKResult, the same result type as in
 * IpwsPairIKParam.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsPairDuplicateIKParam extends IpwsCommon$IpwsParamSession {
		public final String sCardNum;

		public IpwsInkarta$IpwsPairDuplicateIKParam(String sCardNum) {
			super(3);
			this.sCardNum = sCardNum;
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			// Unlike IpwsPairIKParam, no password is sent.
			oPostBody.put("sCardNum", sCardNum);
			
			return oPostBody;
		}

		@Override
		protected String getSubPath() {
			return "PairDuplicateIK";
		}

		@Override
		protected IpwsInkarta$IpwsPairIKResult parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			// The parsing is the same as in IpwsPairIKParam.
			return new IpwsInkarta$IpwsPairIKResult(JSONUtils.optJSONObjectNotNull(oResultJson, "d"));
		}
	}

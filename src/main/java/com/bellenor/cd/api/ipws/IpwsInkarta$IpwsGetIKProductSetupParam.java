/*
 * Builds the session request for the "GetIKProductSetup" path with only a card number in the body.
 * The "d" member of the response is parsed into an IpwsIKProductSetup, whose application list is
 * built by type code.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsGetIKProductSetupParam extends IpwsCommon$IpwsParamSession {
		public final String sCardNum;

		public IpwsInkarta$IpwsGetIKProductSetupParam(String sCardNum) {
			super(3);
			this.sCardNum = sCardNum;
		}

		@Override
		protected String getSubPath() {
			return "GetIKProductSetup";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			// sCardNum is put as given; a null value would make org.json drop the key.
			oPostBody.put("sCardNum", sCardNum);
			
			return oPostBody;
		}

		@Override
		protected Object parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			return new IpwsInkarta$IpwsIKProductSetup(oResultJson.optJSONObject("d"));
		}
	}

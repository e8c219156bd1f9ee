/*
 * Base request for removing a notification subscription. It carries a description, writes it as
 * sDesc into the session POST body, and reads nothing back from the reply. Subclasses choose the
 * endpoint and say whether a connection or a single train is meant.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsNotifications$IpwsDeregisterConnOrTrainParam extends IpwsCommon$IpwsParamSession {
	public final String sDesc;
	
	public abstract boolean isDeregisterConnection();
	
	
	public IpwsNotifications$IpwsDeregisterConnOrTrainParam(String sDesc)  {
		super(0);
		this.sDesc = sDesc;
	}
	
	
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oPost) throws JSONException {
		oPost.put("sDesc", sDesc);
		return oPost;
	}
	
	@Override
	protected Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oJsonChild) { return null; }
}

/*
 * Base request for adding a notification subscription. It carries a description, writes it as
 * sDesc into the session POST body, and reads nothing back from the reply. Subclasses choose the
 * endpoint and whether a connection or a train is registered.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsNotifications$IpwsRegisterConnOrTrainParam extends IpwsCommon$IpwsParamSession {
	public final String sDesc;
	
	public abstract boolean isRegisterConnection();
	
	
	public IpwsNotifications$IpwsRegisterConnOrTrainParam(String sDesc)  {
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

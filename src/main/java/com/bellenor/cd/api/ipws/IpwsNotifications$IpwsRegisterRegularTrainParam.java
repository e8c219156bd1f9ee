/*
 * Registers a regular single train that repeats on the days set in the iDaysOfWeek bit mask,
 * through the RegisterRegularTrain endpoint; isRegisterConnection is false.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsRegisterRegularTrainParam extends IpwsNotifications$IpwsRegisterConnOrTrainParam {
	public final int iDaysOfWeek;
	
	public IpwsNotifications$IpwsRegisterRegularTrainParam(String sDesc, int iDaysOfWeek)  {
		super(sDesc);
		this.iDaysOfWeek = iDaysOfWeek;
	}
	
	@Override
	protected String getSubPath() { return "RegisterRegularTrain"; }
	@Override
	public boolean isRegisterConnection() { return false; }
	
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oPost) throws JSONException {
		// The parent is called first so that sDesc is already in the body, and iDaysOfWeek is then
		// added to the same object.
		oPost = super.getPostContentSession(ctx, task, oPost);
		
		oPost.put("iDaysOfWeek", iDaysOfWeek);
		return oPost;
	}
}

/*
 * Requests the list of registered notifications without adding any fields to the session POST
 * body. It turns the reply's "d" object into an IpwsNotificationList that holds one-off and
 * regular entries.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsGetNotificationListParam extends IpwsCommon$IpwsParamSession {
	public IpwsNotifications$IpwsGetNotificationListParam() {
		super(2);
	}
	
	@Override
	protected String getSubPath() { return "GetNotificationList"; }
	
	@Override
	protected IpwsNotifications$IpwsNotificationList parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oJsonChild) throws JSONException {
		// A JSONException thrown while parsing any single entry propagates out of here, so one
		// malformed entry fails the whole result.
		return new IpwsNotifications$IpwsNotificationList(JSONUtils.optJSONObjectNotNull(oJsonChild, "d"));
	}
	
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject oPost) {
		return oPost;
	}
}

/*
 * Parameter for the GetMobileAppInfo call. It adds the recorded app sessions to the session post
 * content as a JSON array under aoWasSessions and turns the reply's d object into an
 * IpwsMobileAppInfo.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsOthers$IpwsGetMobileAppInfoParam extends IpwsCommon$IpwsParamSession
{
	public final ImmutableList<IpwsOthers$IpwsWasAppSession> aoWasSessions;
	
	
	
	public IpwsOthers$IpwsGetMobileAppInfoParam(ImmutableList<IpwsOthers$IpwsWasAppSession> aoWasSessions)
	{
		super(2);
		this.aoWasSessions = aoWasSessions;
	}

	
	
	@Override
	protected String getSubPath() { return "GetMobileAppInfo"; }

	
	
	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oIpwsContext, TaskInterfaces$ITask oTask, JSONObject oContent) throws JSONException
	{
		JSONArray oJsonArray = new JSONArray();
		// Each session is serialized by its own createJSON in list order; an empty list sends an
		// empty array.
		for(IpwsOthers$IpwsWasAppSession wasSession : aoWasSessions) oJsonArray.put(wasSession.createJSON());
		oContent.put("aoWasSessions", oJsonArray);			
		return oContent;
	}

	@Override
	protected IpwsOthers$IpwsMobileAppInfo parseResultJson(IpwsCommon$IIpwsContext oIpwsContext, TaskInterfaces$ITask oTask, JSONObject oJson) throws JSONException
	{
		// The result sits in the reply's d property and is handed whole to the info constructor.
		return new IpwsOthers$IpwsMobileAppInfo(JSONUtils.optJSONObjectNotNull(oJson, "d"));
	}
}

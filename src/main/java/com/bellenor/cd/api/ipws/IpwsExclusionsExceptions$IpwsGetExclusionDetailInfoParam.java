/*
 * Describes the GetExclusionDetailInfo request: it carries the query string supplied by the
 * caller, adds it to the request body, and turns the reply's "d" object into an exclusion detail.
 * The base session class drives the calls through these three overrides.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

// IpwsGetExclusionDetailInfoParam -------------------------------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam extends IpwsCommon$IpwsParamSession
{
	public final String sExclusionQuery;
	
	public IpwsExclusionsExceptions$IpwsGetExclusionDetailInfoParam(int appIpwsIndex, String sExclusionQuery)
	{
		super(appIpwsIndex);
		this.sExclusionQuery = sExclusionQuery;
	}

	@Override
	protected String getSubPath()
	{
		// The fixed name returned to the base class for this request.
		return "GetExclusionDetailInfo";
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject tempJso) throws JSONException
	{
		// Puts the query into the body object passed in by the base class and returns that same
		// object.
		tempJso.put("sExclusionQuery", sExclusionQuery);
		return tempJso;
	}

	@Override
	protected IpwsExclusionsExceptions$IpwsExclusionDetailInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException
	{
		// Parses only the "d" member; errors from its array elements surface as JSONException.
		return new IpwsExclusionsExceptions$IpwsExclusionDetailInfo(JSONUtils.optJSONObjectNotNull(json, "d"));
	}
}

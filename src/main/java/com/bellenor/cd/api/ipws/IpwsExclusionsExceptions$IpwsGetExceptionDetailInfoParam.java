/*
 * Describes the GetExceptionDetailInfo request: it carries the query string supplied by the
 * caller, adds it to the request body, and turns the reply's "d" object into an exception detail.
 * The base session class drives the calls through these three overrides.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

// IpwsGetExceptionDetailInfoParam -------------------------------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam extends IpwsCommon$IpwsParamSession
{
	public final String sExceptionQuery;
	
	public IpwsExclusionsExceptions$IpwsGetExceptionDetailInfoParam(int appIpwsIndex, String sExceptionQuery)
	{
		super(appIpwsIndex);
		this.sExceptionQuery = sExceptionQuery;
	}

	@Override
	protected String getSubPath()
	{
		// The fixed name returned to the base class for this request.
		return "GetExceptionDetailInfo";
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject tempJso) throws JSONException
	{
		// Adds the query to the JSON body object passed in by the base class and returns that same
		// object rather than a copy.
		tempJso.put("sExceptionQuery", sExceptionQuery);
		return tempJso;
	}

	@Override
	protected Object parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject json) throws JSONException
	{
		// The result is built from the "d" member; a wrongly shaped reply throws JSONException
		// from the detail constructor.
		return new IpwsExclusionsExceptions$IpwsExceptionDetailInfo(JSONUtils.optJSONObjectNotNull(json, "d"));
	}
}

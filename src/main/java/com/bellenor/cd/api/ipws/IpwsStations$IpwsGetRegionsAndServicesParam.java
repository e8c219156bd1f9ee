/*
 * Requests the lists of region and service names, which need no arguments beyond the session id,
 * and parses them into IpwsStations$IpwsRegionsAndServices.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsGetRegionsAndServicesParam extends IpwsCommon$IpwsParamSession
{
	public IpwsStations$IpwsGetRegionsAndServicesParam(int iSessionId)
	{
		super(iSessionId);
	}

	@Override public boolean isCacheableIfValid() { return true; }

	/**
	 * Every instance equals every other, whatever its session id; e.g. instances built with
	 * session 3 and session 7 compare equal.
	 */
	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof IpwsStations$IpwsGetRegionsAndServicesParam)) return false;
		return true;
	}

	/**
	 * A fixed value keeps the hash consistent with equals, since all instances must hash alike.
	 */
	@Override public int hashCode() { return 718967189; }

	@Override public String getSubPath() { return "GetRegionsAndServices"; }

	/**
	 * Nothing is added, so the body holds only what the passed-in object already carries.
	 */
	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result)
	{
		return result;
	}

	@Override protected IpwsStations$IpwsRegionsAndServices parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		return new IpwsStations$IpwsRegionsAndServices(JSONUtils.optJSONObjectNotNull(d, "d"));
	}
}

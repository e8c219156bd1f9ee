/*
 * Describes one session request for the table at index iIdsTableIndex of the station iStationKey,
 * and parses the reply into an IpwsStations$IpwsIdsStationTableInfo. getPostContentSession adds
 * both keys to the JSON object it is handed and returns that same object. parseResultJson builds
 * the result from the reply's "d" member.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsGetIdsStationTableInfoParam extends IpwsCommon$IpwsParamSession
{
	public final long iStationKey;
	public final int iIdsTableIndex;
 
	public IpwsStations$IpwsGetIdsStationTableInfoParam(int iSessionId, long _iStationKey, int _iIdsTableIndex)
	{
		super(iSessionId);
		iStationKey = _iStationKey; iIdsTableIndex = _iIdsTableIndex;
	}

	@Override protected String getSubPath() { return "GetIdsStationTableInfo"; }

	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) throws JSONException
	{
		result.put("iStationKey", iStationKey);
		result.put("iIdsTableIndex", iIdsTableIndex);
		return result;
	}

	/**
	 * Only the "d" member of the reply is read here; any other keys in the reply are ignored.
	 */
	@Override protected IpwsStations$IpwsIdsStationTableInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		return new IpwsStations$IpwsIdsStationTableInfo(JSONUtils.optJSONObjectNotNull(d, "d"));
	}
}

/*
 * Asks for the details of one station by iStationKey and parses the "d" member of the reply into
 * an IpwsStations$IpwsStationInfo. Equality and hash look only at the station key and ignore the
 * session id, so requests for one station from different sessions compare equal. When no data
 * comes back, createErrorForNoDataIfNeeded supplies a station-not-found error carrying debug info
 * for this request and task.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsGetStationInfoParam extends IpwsCommon$IpwsParamSession
{
	public final long iStationKey;
 
	public IpwsStations$IpwsGetStationInfoParam(int iSessionId, long _iStationKey)
	{
		super(iSessionId);
		iStationKey = _iStationKey;
	}

	@Override public boolean isCacheableIfValid() { return true; }

	/**
	 * Folds the 64-bit key into an int by XORing its high and low halves, then adds 493. For
	 * example, key 5 gives 498, while key 0x100000001 folds to 0 and gives 493.
	 */
	@Override public int hashCode()
	{
		return 493 + (int)(iStationKey ^ (iStationKey >>> 32));
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof IpwsStations$IpwsGetStationInfoParam)) return false;

		IpwsStations$IpwsGetStationInfoParam f = (IpwsStations$IpwsGetStationInfoParam)o;
		return iStationKey == f.iStationKey;
	}

	@Override protected String getSubPath() { return "GetStationInfo"; }

	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) throws JSONException
	{
		result.put("iStationKey", iStationKey);
		return result;
	}

	@Override protected IpwsStations$IpwsStationInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		return new IpwsStations$IpwsStationInfo(JSONUtils.optJSONObjectNotNull(d, "d"));
	}

	@Override
	protected TaskErrors$ITaskError createErrorForNoDataIfNeeded(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task)
	{
		return IpwsCommon$IpwsError.createStationNotFoundError(TaskErrors$TaskErrorDebugInfo.createErr(this, task));
	}
}

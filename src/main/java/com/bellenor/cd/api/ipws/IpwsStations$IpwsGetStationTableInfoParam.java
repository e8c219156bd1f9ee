/*
 * Requests a station board for one station, where bIsDep picks departures or arrivals, together
 * with the next and last 24-hour flags, a default maximum count and a widget flag. The "d" member
 * of the reply is parsed into an IpwsStations$IpwsStationTableInfo.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsGetStationTableInfoParam extends IpwsCommon$IpwsParamSession
{
	public final long iStationKey;
	public final boolean bIsDep;
	public final boolean bNext24Hours, bLast24Hours;
	public final int iMaxCountDefault;
	public final boolean bForWidget;
 
	public IpwsStations$IpwsGetStationTableInfoParam(int iSessionId, long _iStationKey, boolean _bIsDep, boolean _bNext24Hours, boolean _bLast24Hours, int _iMaxCountDefault, boolean _bForWidget)
	{
		super(iSessionId);
		iStationKey = _iStationKey; bIsDep = _bIsDep; bNext24Hours = _bNext24Hours; bLast24Hours = _bLast24Hours; iMaxCountDefault = _iMaxCountDefault;
		bForWidget = _bForWidget;
	}

	@Override protected String getSubPath() { return "GetStationTableInfo1"; }

	/**
	 * All six fields are written on every call, including false flags and the count exactly as
	 * given, under keys that reuse the field names.
	 */
	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) throws JSONException
	{
		result.put("iStationKey", iStationKey);
		result.put("bIsDep", bIsDep);
		result.put("bNext24Hours", bNext24Hours);
		result.put("bLast24Hours", bLast24Hours);
		result.put("iMaxCountDefault", iMaxCountDefault);
		result.put("bForWidget", bForWidget);
		return result;
	}

	@Override protected IpwsStations$IpwsStationTableInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		return new IpwsStations$IpwsStationTableInfo(JSONUtils.optJSONObjectNotNull(d, "d"));
	}
}

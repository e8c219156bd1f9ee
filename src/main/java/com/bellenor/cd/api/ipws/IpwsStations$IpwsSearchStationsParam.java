/*
 * Searches stations by the text sMask and returns up to iMaxCount IpwsCommon$IpwsStationInfo1
 * entries, taken from the reply's "d" array, as an immutable list. Equality and hash use only
 * sMask and iMaxCount, so the same search made from two sessions compares equal, in line with
 * isCacheableIfValid returning true.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsSearchStationsParam extends IpwsCommon$IpwsParamSession
{
	public final String sMask;
	public final int iMaxCount;

	public IpwsStations$IpwsSearchStationsParam(int iSessionId, String _sMask, int _iMaxCount)
	{
		super(iSessionId);
		sMask = _sMask; iMaxCount = _iMaxCount;
	}
	
	@Override public boolean isCacheableIfValid() { return true; }

	@Override public int hashCode()
	{
		// Gives 14297 + 29*h(sMask) + iMaxCount in wrapping int arithmetic, with h being
		// EqualsUtils.hashCodeCheckNull. For example, h = 10 and iMaxCount 20 give 14607.
		int hash = 17;
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(sMask);
		hash = 29 * hash + iMaxCount;
		return hash;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof IpwsStations$IpwsSearchStationsParam)) return false;
		IpwsStations$IpwsSearchStationsParam f = (IpwsStations$IpwsSearchStationsParam)o;
		return EqualsUtils.equalsCheckNull(sMask, f.sMask) && iMaxCount == f.iMaxCount;
	}

	@Override protected String getSubPath() { return "SearchStations"; }

	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) throws JSONException
	{
		result.put("sMask", sMask);
		result.put("iMaxCount", iMaxCount);
		return result;
	}

	@Override protected ImmutableList<IpwsCommon$IpwsStationInfo1> parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		ImmutableList.Builder<IpwsCommon$IpwsStationInfo1> b = new ImmutableList.Builder<IpwsCommon$IpwsStationInfo1>();
		// Entries keep the server's order; a non-object entry makes getJSONObject throw, and no
		// list is returned.
		JSONArray a = JSONUtils.optJSONArraytNotNull(d, "d");
		for (int i = 0; i < a.length(); i++)
			b.add(new IpwsCommon$IpwsStationInfo1(a.getJSONObject(i)));
		return b.build();
	}
}

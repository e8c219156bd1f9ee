/*
 * Searches stations within a region, optionally narrowed to one service, and returns at most
 * iMaxCount entries as an immutable list of IpwsCommon$IpwsStationInfo1 parsed from the reply's
 * "d" array. Equality covers region, service and count but not the session id, so identical
 * searches from different sessions compare equal.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsSearchStationsInRegionParam extends IpwsCommon$IpwsParamSession
{
	public final String sRegion, sService;
	public final int iMaxCount;
 
	public IpwsStations$IpwsSearchStationsInRegionParam(int iSessionId, String _sRegion, String _sService, int _iMaxCount)
	{
		super(iSessionId);
		sRegion = _sRegion; sService = _sService; iMaxCount = _iMaxCount;
	}

	@Override public boolean isCacheableIfValid() { return true; }

	@Override public int hashCode()
	{
		// Works out to 414613 + 841*h(sRegion) + 29*h(sService) + iMaxCount in wrapping int
		// arithmetic, where h is EqualsUtils.hashCodeCheckNull.
		int hash = 17;
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(sRegion);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(sService);
		hash = 29 * hash + iMaxCount;
		return hash;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof IpwsStations$IpwsSearchStationsInRegionParam)) return false;
		IpwsStations$IpwsSearchStationsInRegionParam f = (IpwsStations$IpwsSearchStationsInRegionParam)o;
		return EqualsUtils.equalsCheckNull(sRegion, f.sRegion) && EqualsUtils.equalsCheckNull(sService, f.sService) && iMaxCount == f.iMaxCount;
	}

	@Override protected String getSubPath() { return "SearchStationsInRegion"; }

	@Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject result) throws JSONException
	{
		result.put("sRegion", sRegion);
		// sService is sent only when it is non-null and non-empty, while sRegion and iMaxCount are
		// always put.
		if (!TextUtils.isEmpty(sService)) result.put("sService", sService);
		result.put("iMaxCount", iMaxCount);
		return result;
	}

	@Override protected ImmutableList<IpwsCommon$IpwsStationInfo1> parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject d) throws JSONException
	{
		ImmutableList.Builder<IpwsCommon$IpwsStationInfo1> b = new ImmutableList.Builder<IpwsCommon$IpwsStationInfo1>();
		// Here the reply's "d" is an array, not an object. Elements are read in order, and one
		// non-object element aborts the parse with JSONException.
		JSONArray a = JSONUtils.optJSONArraytNotNull(d, "d");
		for (int i = 0; i < a.length(); i++)
			b.add(new IpwsCommon$IpwsStationInfo1(a.getJSONObject(i)));
		return b.build();
	}
}

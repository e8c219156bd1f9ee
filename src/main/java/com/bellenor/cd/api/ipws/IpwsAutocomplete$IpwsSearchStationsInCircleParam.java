/*
 * Describes a search for stations around a coordinate and maps each element of the reply's "d"
 * array to an IpwsCommon$IpwsStationInfo1. The request carries two radii and a minimum and maximum
 * count, plus a station-info flag and an optional service string. hashCode and equals cover all
 * eight of these values, so a change to any one of them makes a different request. getSubPath
 * fixes the endpoint, and getPostContentSession writes the fields into the object it receives.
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

public class IpwsAutocomplete$IpwsSearchStationsInCircleParam extends IpwsCommon$IpwsParamSession {

	public final double dCoorX, dCoorY;
	public final boolean bForStationInfo;
	public final String sService;
	public final int iCircleRadius0, iCircleRadius1, iCircleMinCount, iCircleMaxCount;

	public IpwsAutocomplete$IpwsSearchStationsInCircleParam(int iSession, double dCoorX, double dCoorY, boolean bForStationInfo, String sService, int iCircleRadius0, int iCircleRadius1, int iCircleMinCount, int iCircleMaxCount) {
		super(iSession);
		this.dCoorX = dCoorX;
		this.dCoorY = dCoorY;
		this.bForStationInfo = bForStationInfo;
		this.sService = sService;
		this.iCircleRadius0 = iCircleRadius0;
		this.iCircleRadius1 = iCircleRadius1;
		this.iCircleMinCount = iCircleMinCount;
		this.iCircleMaxCount = iCircleMaxCount;
	}

	@Override
	public int hashCode() {
		// Doubles enter the hash through their folded bit patterns and the boolean as 1 or 0.
		// sService goes through EqualsUtils.hashCodeCheckNull, which pairs with equalsCheckNull in
		// equals.
		long bitsX = Double.doubleToLongBits(dCoorX);
		long bitsY = Double.doubleToLongBits(dCoorY);
		int result = 17;
		result = 29 * result + (int) (bitsX ^ (bitsX >>> 32));
		result = 29 * result + (int) (bitsY ^ (bitsY >>> 32));
		result = 29 * result + (bForStationInfo? 1:0);
		result = 29 * result + EqualsUtils.hashCodeCheckNull(sService);
		result = 29 * result + iCircleRadius0;
		result = 29 * result + iCircleRadius1;
		result = 29 * result + iCircleMinCount;
		result = 29 * result + iCircleMaxCount;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpwsAutocomplete$IpwsSearchStationsInCircleParam))
			return false;
		IpwsAutocomplete$IpwsSearchStationsInCircleParam other = (IpwsAutocomplete$IpwsSearchStationsInCircleParam)obj;
		return dCoorX == other.dCoorX && dCoorY == other.dCoorY && bForStationInfo == other.bForStationInfo && 
			EqualsUtils.equalsCheckNull(sService, other.sService) && iCircleRadius0 == other.iCircleRadius0 && iCircleRadius1 == other.iCircleRadius1 &&
			iCircleMinCount == other.iCircleMinCount && iCircleMaxCount == other.iCircleMaxCount;
	}

	@Override
	protected String getSubPath() {
		return "SearchStationsInCircle";
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject oParam) throws JSONException {
		oParam.put("dCoorX", dCoorX);
		oParam.put("dCoorY", dCoorY);
		oParam.put("bForStationInfo", bForStationInfo);
		// TextUtils.isEmpty is true for both null and "", so in either case the "sService" key is
		// absent from the body rather than sent as null or blank.
		if (!TextUtils.isEmpty(sService)) oParam.put("sService", sService);
		oParam.put("iCircleRadius0", iCircleRadius0);
		oParam.put("iCircleRadius1", iCircleRadius1);
		oParam.put("iCircleMinCount", iCircleMinCount);
		oParam.put("iCircleMaxCount", iCircleMaxCount);

		return oParam;
	}

	@Override
	protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject joResult) throws JSONException {
		ImmutableList.Builder<IpwsCommon$IpwsStationInfo1> ret = new ImmutableList.Builder<IpwsCommon$IpwsStationInfo1>();

		JSONArray joItems = JSONUtils.optJSONArraytNotNull(joResult, "d");

		// Each element goes whole to the IpwsCommon$IpwsStationInfo1 constructor. An element that
		// is not a JSON object makes getJSONObject throw JSONException, which fails the parse.
		for (int i = 0; i < joItems.length(); i++) {
			ret.add(new IpwsCommon$IpwsStationInfo1(joItems.getJSONObject(i)));
		}

		return ret.build();
	}

	@Override
	public boolean isCacheableIfValid() {
		return true;
	}
}

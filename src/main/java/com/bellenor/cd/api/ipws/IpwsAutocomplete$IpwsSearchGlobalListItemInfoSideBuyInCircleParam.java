/*
 * Describes a side-buy item search around a point, sending the coordinates, radius and item cap,
 * and builds one IpwsCommon$IpwsGlobalListItemInfo per element of the reply's "d" array. Equality
 * and hashing use the four values after the session in the constructor, so two requests with the
 * same point, radius and cap match each other.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam extends IpwsCommon$IpwsParamSession {

	public final double dCoorX, dCoorY;
	public final int iCircleRadius, iMaxCount;

	public IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam(int iSession, double dCoorX, double dCoorY, int iCircleRadius, int iMaxCount) {
		super(iSession);
		this.dCoorX = dCoorX;
		this.dCoorY = dCoorY;
		this.iCircleRadius = iCircleRadius;
		this.iMaxCount = iMaxCount;
	}

	/**
	 * Each double is folded into an int by XORing the upper and lower 32 bits of its bit pattern,
	 * as Double.hashCode does. The four parts are then mixed as result = 29 * result + part,
	 * starting from 17.
	 */
	@Override
	public int hashCode() {
		long bitsX = Double.doubleToLongBits(dCoorX);
		long bitsY = Double.doubleToLongBits(dCoorY);
		int result = 17;
		result = 29 * result + (int) (bitsX ^ (bitsX >>> 32));
		result = 29 * result + (int) (bitsY ^ (bitsY >>> 32));
		result = 29 * result + iCircleRadius;
		result = 29 * result + iMaxCount;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam))
			return false;
		IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam other = (IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam)obj;
		return dCoorX == other.dCoorX && dCoorY == other.dCoorY && iCircleRadius == other.iCircleRadius && iMaxCount == other.iMaxCount;
	}

	@Override
	protected String getSubPath() {
		return "SearchGlobalListItemInfoSideBuyInCircle";
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject oParam) throws JSONException {
		oParam.put("dCoorX", dCoorX);
		oParam.put("dCoorY", dCoorY);
		oParam.put("sAppID", IpwsUtils.getAppId(context));
		oParam.put("sUserDesc", IpwsUtils.getUserDesc(context));
		oParam.put("iCircleRadius", iCircleRadius);
		oParam.put("iMaxCount", iMaxCount);

		return oParam;
	}

	@Override
	protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject joResult) throws JSONException {
		ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> ret = new ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo>();

		JSONArray joItems = JSONUtils.optJSONArraytNotNull(joResult, "d");

		// Each element must be a JSON object, since getJSONObject throws JSONException otherwise.
		// Its "oItem" object, its "sCountry" and "sRegion" strings and its "iTariffZone" value (0
		// when absent) feed the item constructor.
		for (int i = 0; i < joItems.length(); i++) {
			JSONObject joItem = joItems.getJSONObject(i);
			JSONObject joItemInfo = JSONUtils.optJSONObjectNotNull(joItem, "oItem");
			
			// The fourth argument is a fixed 0 here, whereas the TryFind reply sets it to 2 or 3
			// from bNeedsRegion.
			ret.add(new IpwsCommon$IpwsGlobalListItemInfo(joItemInfo, JSONUtils.optStringNotNull(joItem, "sCountry"), JSONUtils.optStringNotNull(joItem, "sRegion"), 0, joItem.optInt("iTariffZone", 0)));
		}

		return ret.build();
	}

	@Override
	public boolean isCacheableIfValid() {
		return true;
	}

}

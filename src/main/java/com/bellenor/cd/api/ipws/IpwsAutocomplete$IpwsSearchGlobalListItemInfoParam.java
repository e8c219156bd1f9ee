/*
 * Describes one global-list text search request and turns its reply into an immutable list of
 * IpwsCommon$IpwsGlobalListItemInfo. The constructor fixes the mask, count and side-buy flag.
 * getSubPath picks the endpoint from the flag, getPostContentSession adds the request fields to
 * the object it is handed, and parseResultJson reads the reply's "d" array. hashCode and equals
 * compare the same three fields, so requests that match on them compare equal.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam extends IpwsCommon$IpwsParamSession {

	public final String sMask;
	public final int iMaxCount;
	public final boolean forSideBuy;

	public IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam(int iSession, String sMask, int iMaxCount, boolean forSideBuy) {
		super(iSession);
		this.sMask = sMask;
		this.iMaxCount = iMaxCount;
		this.forSideBuy = forSideBuy;
	}

	/**
	 * Combines mask, count and flag with the 17/29 scheme. The iSession handed to the super
	 * constructor plays no part here, which matches equals.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 29 * result + EqualsUtils.hashCodeCheckNull(sMask);
		result = 29 * result + iMaxCount;
		result = 29 * result + (forSideBuy ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam))
			return false;
		IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam other = (IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam)obj;
		return EqualsUtils.equalsCheckNull(sMask, other.sMask) && iMaxCount == other.iMaxCount && forSideBuy == other.forSideBuy;
	}

	/**
	 * The flag travels only as this endpoint choice and is never written into the request body.
	 */
	@Override
	protected String getSubPath() {
		return forSideBuy ? "SearchGlobalListItemInfoSideBuy" : "SearchGlobalListItemInfoExt";
	}

	@Override
	protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oParam) throws JSONException {
		oParam.put("sMask", sMask);
		oParam.put("iMaxCount", iMaxCount);
		oParam.put("sAppID", IpwsUtils.getAppId(context));
		oParam.put("sUserDesc", IpwsUtils.getUserDesc(context));

		return oParam;
	}

	@Override
	protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject joResult) throws JSONException {
		ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> ret = new ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo>();

		// A reply without a "d" array gives an empty list rather than an error.
		JSONArray joItems = joResult.optJSONArray("d");

		if (joItems != null) {
			for (int i = 0; i < joItems.length(); i++) {
				ret.add(IpwsCommon$IpwsGlobalListItemInfo.createFromExt(joItems.getJSONObject(i)));
			}
		}

		return ret.build();
	}

	@Override
	public boolean isCacheableIfValid() {
		return true;
	}

}

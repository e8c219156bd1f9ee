/*
 * Sends a batch of global-list items to be looked up again. For each reply element it returns a
 * CommonClasses$ObjImmutableWrp holding either null or a rebuilt
 * IpwsCommon$IpwsGlobalListItemInfo. Unlike the other requests, it extends IpwsCommon$IpwsParam
 * and overrides getPostContent, serialising each item with createJSON into "aoItem". Equality
 * depends only on the item list, and the hash is computed once and kept in _hash.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.CommonClasses$ObjImmutableWrp;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam extends IpwsCommon$IpwsParam {

	public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoItem;
	/**
	 * Holds EqualsUtils.HASHCODE_INVALID until hashCode first runs.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;

	public IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam(int iSession, ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoItem) {
		super(iSession);
		this.aoItem = aoItem;
	}

	@Override
	public int hashCode() {
		if (_hash == EqualsUtils.HASHCODE_INVALID) {
			int result = 17;
			result = 29 * result + EqualsUtils.itemsHashCode(aoItem);
			// A computed value that equals the sentinel is swapped for
			// HASHCODE_INVALID_REPLACEMENT. Otherwise the cache would look empty and the list
			// would be rehashed on every call.
			_hash = (result == EqualsUtils.HASHCODE_INVALID) ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : result;
		}
		return _hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam))
			return false;
		IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam other = (IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam)obj;
		return EqualsUtils.itemsEqual(this.aoItem, other.aoItem);
	}

	@Override
	protected String getSubPath() {
		return "TryFindGlobalListItemInfoExt";
	}

	@Override
	protected JSONObject getPostContent(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject oParam) throws JSONException {
		JSONArray jaItem = new JSONArray();

		for (IpwsCommon$IpwsGlobalListItemInfo item : aoItem) 
			jaItem.put(item.createJSON());

		oParam.put("aoItem", jaItem);

		oParam.put("sAppID", IpwsUtils.getAppId(context));
		oParam.put("sUserDesc", IpwsUtils.getUserDesc(context));

		return oParam;
	}

	@Override
	protected ImmutableList parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask aTask, JSONObject joResult) throws JSONException {
		ImmutableList.Builder<CommonClasses$ObjImmutableWrp> ret = new ImmutableList.Builder<CommonClasses$ObjImmutableWrp>();

		JSONArray joItems = joResult.optJSONArray("d");

		if (joItems != null) {
			for (int i = 0; i < joItems.length(); i++) {
				// A null element still adds a wrapped null, so the output keeps one entry per
				// element of "d", in the same order.
				if (joItems.isNull(i)) {
					ret.add(CommonClasses$ObjImmutableWrp.wrap(null));
				} else {
					JSONObject joItem = joItems.getJSONObject(i);
					JSONObject joItemInfo = JSONUtils.optJSONObjectNotNull(joItem, "oItem");

					// The flags argument is 3 when bNeedsRegion is true and 2 when it is false or
					// missing, because the conditional is bracketed before the OR with 2.
					ret.add(CommonClasses$ObjImmutableWrp.wrap(new IpwsCommon$IpwsGlobalListItemInfo(joItemInfo, JSONUtils.optStringNotNull(joItem, "sCountry"), JSONUtils.optStringNotNull(joItem, "sRegion"), (joItem.optBoolean("bNeedsRegion") ? 1 : 0) | 2, joItem.optInt("iTariffZone", 0))));
				}
			}
		}

		return ret.build();
	}

	@Override
	public boolean isCacheableIfValid() {
		return true;
	}

}

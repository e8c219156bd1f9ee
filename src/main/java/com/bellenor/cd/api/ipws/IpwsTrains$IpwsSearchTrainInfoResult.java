/*
 * Holds a SearchTrainInfo reply: a combination ID and an immutable list of
 * IpwsTrains$IpwsTrainInfo parsed in order from the "aoTrain" array. The hash is computed on first
 * use and then cached. Caching works because both fields are final and the list is immutable.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsTrains$IpwsSearchTrainInfoResult {
	public final String sCombID;
	public final ImmutableList<IpwsTrains$IpwsTrainInfo> aoTrain;
	
	/**
	 * HASHCODE_INVALID marks "not yet computed". A real hash equal to that marker is swapped for
	 * HASHCODE_INVALID_REPLACEMENT, so the cached value is not computed again on every call.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	
	public IpwsTrains$IpwsSearchTrainInfoResult(JSONObject oParams) throws JSONException {
		this.sCombID = JSONUtils.optStringNotNull(oParams, "sCombID");
		
		ImmutableList.Builder<IpwsTrains$IpwsTrainInfo> aoTrainBuilder = ImmutableList.builder();
		JSONArray aoTrain = JSONUtils.optJSONArraytNotNull(oParams, "aoTrain"); 
		for (int i = 0; i < aoTrain.length(); i++)
			aoTrainBuilder.add(new IpwsTrains$IpwsTrainInfo(aoTrain.getJSONObject(i)));
		this.aoTrain = aoTrainBuilder.build();
	}
	
	@Override
	public int hashCode() {
		if (this._hash == EqualsUtils.HASHCODE_INVALID) {
			int hash = 493 + EqualsUtils.hashCodeCheckNull(sCombID);
			hash = (hash*29) + EqualsUtils.itemsHashCode(aoTrain);
			this._hash = (hash != EqualsUtils.HASHCODE_INVALID) ? hash : EqualsUtils.HASHCODE_INVALID_REPLACEMENT;
		}
		return this._hash;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IpwsTrains$IpwsSearchTrainInfoResult)) return false;
		
		IpwsTrains$IpwsSearchTrainInfoResult oOther = (IpwsTrains$IpwsSearchTrainInfoResult)o;
		// List comparison goes through IpwsTrains$IpwsTrainInfo.equals, so two results match when
		// the combination IDs match and the trains match item by item.
		return EqualsUtils.equalsCheckNull(sCombID, oOther.sCombID) && EqualsUtils.itemsEqual(aoTrain, oOther.aoTrain);
	}
}

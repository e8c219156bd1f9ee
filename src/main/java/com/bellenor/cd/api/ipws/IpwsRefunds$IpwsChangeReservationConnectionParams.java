/*
 * Connection parameters for a reservation change: the start and end points, intermediate points,
 * and a time limit. It is built from server JSON, and missing objects or arrays are replaced with
 * empty ones before parsing. It is persisted with save and the parcel constructor in the same
 * order. It does not extend a base class with a data-version check, so there is no version gate.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationConnectionParams extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangeReservationConnectionParams create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangeReservationConnectionParams(in); }
		public IpwsRefunds$IpwsChangeReservationConnectionParams[] newArray(int size) { return new IpwsRefunds$IpwsChangeReservationConnectionParams[size]; }
	};
	
	public final IpwsCommon$IpwsGlobalListItemInfo oFrom; 
	public final IpwsCommon$IpwsGlobalListItemInfo oTo;
	public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia;
	public final IpwsRefunds$IpwsChangeReservationTimeLimit oLimit;

	public IpwsRefunds$IpwsChangeReservationConnectionParams(JSONObject oJson) throws JSONException {
		this.oFrom = new IpwsCommon$IpwsGlobalListItemInfo(JSONUtils.optJSONObjectNotNull(oJson, "oFrom"));
		this.oTo = new IpwsCommon$IpwsGlobalListItemInfo(JSONUtils.optJSONObjectNotNull(oJson, "oTo"));
		
		// The via points are collected with a builder, so the result is an ImmutableList. An
		// absent aoVia array gives an empty list.
		ImmutableList.Builder aoVia = ImmutableList.builder();
		JSONArray arrVia = JSONUtils.optJSONArraytNotNull(oJson, "aoVia");
		// getJSONObject throws JSONException if an array element is not an object, and that aborts
		// the constructor.
		for (int i = 0; i < arrVia.length(); i++)
			aoVia.add(new IpwsCommon$IpwsGlobalListItemInfo(arrVia.getJSONObject(i)));
		
		this.aoVia = aoVia.build();
		this.oLimit = new IpwsRefunds$IpwsChangeReservationTimeLimit(JSONUtils.optJSONObjectNotNull(oJson, "oLimit"));
	}
	
	public IpwsRefunds$IpwsChangeReservationConnectionParams(ApiDataIO$ApiDataInput in) {
		
		// The read order must match save: from, to, via list, limit.
		oFrom = (IpwsCommon$IpwsGlobalListItemInfo) in.readObject(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		oTo = (IpwsCommon$IpwsGlobalListItemInfo) in.readObject(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		aoVia = in.readImmutableList(IpwsCommon$IpwsGlobalListItemInfo.CREATOR);
		oLimit = (IpwsRefunds$IpwsChangeReservationTimeLimit) in.readObject(IpwsRefunds$IpwsChangeReservationTimeLimit.CREATOR);
		
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(oFrom, flags);
		out.write(oTo, flags);
		out.write(aoVia, flags);
		out.write(oLimit, flags);
	}
}

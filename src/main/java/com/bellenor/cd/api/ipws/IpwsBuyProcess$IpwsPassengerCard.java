/*
 * Pairs an integer id with a title. It is built from JSON, where a missing id becomes 0 through
 * optInt, or from the binary stream, and save writes the id before the title, the same order the
 * stream constructor reads them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPassengerCard extends ApiBase$ApiParcelable {
	public final int iId;
	public final String sTitle;

	public IpwsBuyProcess$IpwsPassengerCard(JSONObject jo) {
		iId = jo.optInt("iId");
		sTitle = JSONUtils.optStringNotNull(jo, "sTitle");
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPassengerCard> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPassengerCard>() {
		public IpwsBuyProcess$IpwsPassengerCard create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsPassengerCard(in); }
		public IpwsBuyProcess$IpwsPassengerCard[] newArray(int size) { return new IpwsBuyProcess$IpwsPassengerCard[size]; }
	};
	/**
	 * Reading must follow save's order, id then title, or the stream would misalign.
	 */
	public IpwsBuyProcess$IpwsPassengerCard(ApiDataIO$ApiDataInput in) {
		iId = in.readInt();
		sTitle = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iId);
		out.write(sTitle);
	}
}

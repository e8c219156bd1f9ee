/*
 * Describes one saved payment card by id, name and colour. It can be read from server JSON,
 * written back to JSON, and saved to or restored from the API data stream, and cloneWtName
 * produces a renamed copy.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment card saved at the server ("NaKlik"): id, user-given name and colour as "RRGGBB".
 */
public class IpwsBuyProcess$IpwsNaKlikCard extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsNaKlikCard> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsNaKlikCard>() {
		public IpwsBuyProcess$IpwsNaKlikCard create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsNaKlikCard(in); }
		public IpwsBuyProcess$IpwsNaKlikCard[] newArray(int size) { return new IpwsBuyProcess$IpwsNaKlikCard[size]; }
	};

	public final int iId;
	public final String sName;
	public final String sColor;

	public IpwsBuyProcess$IpwsNaKlikCard(int iId, String sName, String sColor) {
		this.iId = iId;
		this.sName = sName;
		this.sColor = sColor;
	}

	public IpwsBuyProcess$IpwsNaKlikCard(JSONObject jo) {
		// optInt gives 0 for a missing or non-numeric iId.
		this.iId = jo.optInt("iId");
		this.sName = JSONUtils.optStringNotNull(jo, "sName");
		this.sColor = JSONUtils.optStringNotNull(jo, "sColor");
	}

	public IpwsBuyProcess$IpwsNaKlikCard(ApiDataIO$ApiDataInput in) {
		this.iId = in.readInt();
		// Reads in the same order that save writes: id, name, colour.
		this.sName = in.readString();
		this.sColor = in.readString();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iId);
		out.write(sName);
		out.write(sColor);
	}

	/**
	 * Writes the same three keys the JSON constructor reads, so a card sent back after cloneWtName
	 * keeps its id and colour.
	 */
	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("iId", iId);
		jo.put("sName", sName);
		jo.put("sColor", sColor);
		return jo;
	}

	/**
	 * Only the name changes. The id, which identifies the card, is kept along with the colour.
	 */
	public IpwsBuyProcess$IpwsNaKlikCard cloneWtName(String sName) {
		return new IpwsBuyProcess$IpwsNaKlikCard(iId, sName, sColor);
	}
}

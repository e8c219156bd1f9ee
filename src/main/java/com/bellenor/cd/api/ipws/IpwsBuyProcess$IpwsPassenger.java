/*
 * Holds one passenger type with an id, a title, a list of card ids and an age range. It is built
 * from JSON, from the binary stream, or through the private constructor for the shared DEFAULT
 * instance. save writes the fields in the order the stream constructor reads them, so both must
 * change together.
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

public class IpwsBuyProcess$IpwsPassenger extends ApiBase$ApiParcelable {
	public final int iId;
	public final String sTitle;
	public final ImmutableList<Integer> aiCardIds;
	public final int iAgeFrom;
	public final int iAgeTo;

	/**
	 * Within this class only the DEFAULT initializer calls this constructor; other instances come
	 * from JSON or the stream.
	 */
	private IpwsBuyProcess$IpwsPassenger(int iId, String sTitle, ImmutableList<Integer> aiCardIds, int iAgeFrom, int iAgeTo) {
		this.iId = iId;
		this.sTitle = sTitle;
		this.aiCardIds = aiCardIds;
		this.iAgeFrom = iAgeFrom;
		this.iAgeTo = iAgeTo;
	}

	public IpwsBuyProcess$IpwsPassenger(JSONObject jo) throws JSONException {
		iId = jo.optInt("iId");
		sTitle = JSONUtils.optStringNotNull(jo, "sTitle");
		ImmutableList.Builder<Integer> builderAiCardIds = new ImmutableList.Builder<Integer>();
		// Card ids keep the JSON array order, and getInt throws JSONException for an entry that is
		// not a number.
		JSONArray aAiCardIds = JSONUtils.optJSONArraytNotNull(jo, "aiCardIds");
		for (int i = 0; i < aAiCardIds.length(); i++)
			builderAiCardIds.add(aAiCardIds.getInt(i));
		aiCardIds = builderAiCardIds.build();
		// Missing or non-numeric age keys become 0, since optInt is called here without a default.
		iAgeFrom = jo.optInt("iAgeFrom");
		iAgeTo = jo.optInt("iAgeTo");
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsPassenger> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsPassenger>() {
		public IpwsBuyProcess$IpwsPassenger create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsPassenger(in); }
		public IpwsBuyProcess$IpwsPassenger[] newArray(int size) { return new IpwsBuyProcess$IpwsPassenger[size]; }
	};
	public IpwsBuyProcess$IpwsPassenger(ApiDataIO$ApiDataInput in) {
		iId = in.readInt();
		sTitle = in.readString();
		aiCardIds = in.readIntegers();
		iAgeFrom = in.readInt();
		iAgeTo = in.readInt();
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iId);
		out.write(sTitle);
		out.writeIntegers(aiCardIds);
		out.write(iAgeFrom);
		out.write(iAgeTo);
	}

	/**
	 * Shared fallback instance with id 5, no card ids and ages 26 to 64.
	 */
	public static final IpwsBuyProcess$IpwsPassenger DEFAULT = new IpwsBuyProcess$IpwsPassenger(5, "Dosp\u011bl\u00fd 26\u201464 let", ImmutableList.<Integer>of(), 26, 64);
}

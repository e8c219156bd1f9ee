/*
 * Holds place-reservation setup as per-train info lists for the "there" and "back" directions,
 * plus an iResPossibilities value. It can be built directly, from server JSON or from an ApiDataIO
 * stream, and save writes it back in the stream form.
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

public class IpwsBuyProcess$IpwsPlaceResInit extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsBuyProcess$IpwsPlaceResInit create(ApiDataIO$ApiDataInput dataIn) {
			return new IpwsBuyProcess$IpwsPlaceResInit(dataIn);
		}
		@Override
		public IpwsBuyProcess$IpwsPlaceResInit[] newArray(int size) {
			return new IpwsBuyProcess$IpwsPlaceResInit[size];
		}
	};
	
	public final ImmutableList<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoThere;
	public final ImmutableList<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoBack;
	public final int iResPossibilities;
	
	public IpwsBuyProcess$IpwsPlaceResInit(ImmutableList<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoThere, ImmutableList<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoBack, int iResPossibilities)
	{
		this.aoThere = aoThere;
		this.aoBack = aoBack;
		this.iResPossibilities = iResPossibilities;
	}
	
	public IpwsBuyProcess$IpwsPlaceResInit(JSONObject json) throws JSONException
	{
		ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoThereb = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo>();
		// A missing "aoThere" array gives an empty list, and any element that is not a JSON object
		// makes getJSONObject throw JSONException.
		JSONArray aoTherea = JSONUtils.optJSONArraytNotNull(json, "aoThere");
		for (int i = 0; i < aoTherea.length(); i++) aoThereb.add(new IpwsBuyProcess$IpwsTrainPlaceResInitInfo(aoTherea.getJSONObject(i)));
		aoThere = aoThereb.build();
		
		ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo> aoBackb = new ImmutableList.Builder<IpwsBuyProcess$IpwsTrainPlaceResInitInfo>();
		// "aoBack" is handled the same way, so a reply without this array yields an empty aoBack
		// rather than null.
		JSONArray aoBacka = JSONUtils.optJSONArraytNotNull(json, "aoBack");
		for (int i = 0; i < aoBacka.length(); i++) aoBackb.add(new IpwsBuyProcess$IpwsTrainPlaceResInitInfo(aoBacka.getJSONObject(i)));
		aoBack = aoBackb.build();
		
		// When the key is absent here, optInt yields 0, unlike the stream path below, which
		// defaults to 1.
		iResPossibilities = json.optInt("iResPossibilities");
	}
	
	public IpwsBuyProcess$IpwsPlaceResInit(ApiDataIO$ApiDataInput dataIn)
	{
		aoThere = dataIn.readImmutableList(IpwsBuyProcess$IpwsTrainPlaceResInitInfo.CREATOR);
		aoBack = dataIn.readImmutableList(IpwsBuyProcess$IpwsTrainPlaceResInitInfo.CREATOR);
		// Data of version 180 or older never stored this value, so no int is read and 1 is used
		// instead. For example, version 180 gives 1 without consuming input, while version 181
		// reads the stored int.
		iResPossibilities = (dataIn.getDataAppVersionCode() <= 180 ? 1 : dataIn.readInt());
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOut, int flags) {
		// save always writes iResPossibilities, which the stream constructor reads whenever the
		// data version is above 180.
		dataOut.write(aoThere, flags);
		dataOut.write(aoBack, flags);
		dataOut.write(iResPossibilities);
	}
	
}

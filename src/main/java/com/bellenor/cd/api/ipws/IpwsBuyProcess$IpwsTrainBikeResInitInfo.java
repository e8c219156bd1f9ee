/*
 * Holds the data for starting a bike reservation on a train: a reservation-info object plus a list
 * of bike types, each an IpwsBuyProcess$IpwsKeyAndText. It can be built directly, parsed from a
 * JSON object, or restored from the library's binary stream through CREATOR, and save writes it
 * back to that stream. The stream form works only while save and the stream constructor handle the
 * two fields in the same order.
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

public class IpwsBuyProcess$IpwsTrainBikeResInitInfo extends ApiBase$ApiParcelable {
	
	public final IpwsBuyProcess$IpwsTrainBikeResInfo oBikeResInfo;
	public final ImmutableList aoBikeTypes;
	
	public IpwsBuyProcess$IpwsTrainBikeResInitInfo(IpwsBuyProcess$IpwsTrainBikeResInfo oBikeResInfo, ImmutableList aoBikeTypes) {
		this.oBikeResInfo = oBikeResInfo;
		this.aoBikeTypes = aoBikeTypes;
	}
	
	public IpwsBuyProcess$IpwsTrainBikeResInitInfo(JSONObject json) throws JSONException {
		oBikeResInfo = new IpwsBuyProcess$IpwsTrainBikeResInfo(JSONUtils.optJSONObjectNotNull(json, "oBikeResInfo"));
		ImmutableList.Builder aoBikeTypesBuilder = new ImmutableList.Builder();
		// Each array element must be a JSON object; otherwise getJSONObject throws JSONException
		// and the whole construction fails.
		JSONArray aoBikeTypesJson = JSONUtils.optJSONArraytNotNull(json, "aoBikeTypes");
		for (int i = 0; i < aoBikeTypesJson.length(); i++)
			aoBikeTypesBuilder.add(new IpwsBuyProcess$IpwsKeyAndText(aoBikeTypesJson.getJSONObject(i)));
		aoBikeTypes = aoBikeTypesBuilder.build();
	}

	public IpwsBuyProcess$IpwsTrainBikeResInitInfo(ApiDataIO$ApiDataInput in) {
		// The read order mirrors save: reservation info first, then the bike-type list built with
		// the key-and-text creator.
		oBikeResInfo = (IpwsBuyProcess$IpwsTrainBikeResInfo) in.readObject(IpwsBuyProcess$IpwsTrainBikeResInfo.CREATOR);
		aoBikeTypes = in.readImmutableList(IpwsBuyProcess$IpwsKeyAndText.CREATOR);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsBuyProcess$IpwsTrainBikeResInitInfo create(ApiDataIO$ApiDataInput in) {
			return new IpwsBuyProcess$IpwsTrainBikeResInitInfo(in);
		}

		public IpwsBuyProcess$IpwsTrainBikeResInitInfo[] newArray(int size) {
			return new IpwsBuyProcess$IpwsTrainBikeResInitInfo[size];
		}
	};

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(oBikeResInfo, flags);
		out.write(aoBikeTypes, flags);
	}
	
}

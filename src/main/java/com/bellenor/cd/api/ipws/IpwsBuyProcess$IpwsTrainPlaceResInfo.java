/*
 * Combines a train place reservation, its reservation info and a price object into one value. The
 * value can be built from its parts, from a JSON object with one key per part, or from a
 * positional stream, and save writes it back to a stream. Reading rejects data tagged with app
 * version 180 or lower, the same limit the nested place reservation applies.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsTrainPlaceResInfo extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsTrainPlaceResInfo>() {
		@Override
		public IpwsBuyProcess$IpwsTrainPlaceResInfo create(ApiDataIO$ApiDataInput in) {
			return new IpwsBuyProcess$IpwsTrainPlaceResInfo(in);
		}

		@Override
		public IpwsBuyProcess$IpwsTrainPlaceResInfo[] newArray(int size) {
			return new IpwsBuyProcess$IpwsTrainPlaceResInfo[size];
		}
	};

	public final IpwsBuyProcess$IpwsTrainPlaceRes oPlaceRes;
	public final IpwsBuyProcess$IpwsTrainResInfo oResInfo;
	public final IpwsBuyProcess$IpwsTrainResPriceWithDesc oPrice;

	/**
	 * Stores the three references as given, without null checks or copies.
	 */
	public IpwsBuyProcess$IpwsTrainPlaceResInfo(IpwsBuyProcess$IpwsTrainPlaceRes oPlaceRes, IpwsBuyProcess$IpwsTrainResInfo oResInfo,
			IpwsBuyProcess$IpwsTrainResPriceWithDesc oPrice) {
		this.oPlaceRes = oPlaceRes;
		this.oResInfo = oResInfo;
		this.oPrice = oPrice;
	}

	/**
	 * All three parts are always constructed here, unlike the optional positions inside the place
	 * reservation, so JSON input never leaves these fields null.
	 */
	public IpwsBuyProcess$IpwsTrainPlaceResInfo(JSONObject input) throws JSONException {
		oPlaceRes = new IpwsBuyProcess$IpwsTrainPlaceRes(JSONUtils.optJSONObjectNotNull(input, "oPlaceRes"));
		oResInfo = new IpwsBuyProcess$IpwsTrainResInfo(JSONUtils.optJSONObjectNotNull(input, "oResInfo"));
		oPrice = new IpwsBuyProcess$IpwsTrainResPriceWithDesc(JSONUtils.optJSONObjectNotNull(input, "oPrice"));
	}

	public IpwsBuyProcess$IpwsTrainPlaceResInfo(ApiDataIO$ApiDataInput in) {
		// Data written by app versions up to 180 use an incompatible layout
		if (in.getDataAppVersionCode() <= 180) {
			throw new ApiBase$ApiIncompatibleDataVersion();
		}
		// Uses readObject rather than readOptObject, matching the plain write calls in save, and
		// reads in the same order save writes them.
		oPlaceRes = in.readObject(IpwsBuyProcess$IpwsTrainPlaceRes.CREATOR);
		oResInfo = in.readObject(IpwsBuyProcess$IpwsTrainResInfo.CREATOR);
		oPrice = in.readObject(IpwsBuyProcess$IpwsTrainResPriceWithDesc.CREATOR);
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		// Writes with plain write rather than writeOpt, so the stream layout has no slot for a
		// missing part, and the order must match the stream constructor.
		out.write(oPlaceRes, flags);
		out.write(oResInfo, flags);
		out.write(oPrice, flags);
	}
}

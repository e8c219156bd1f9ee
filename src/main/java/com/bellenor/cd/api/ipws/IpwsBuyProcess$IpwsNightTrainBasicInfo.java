/*
 * Groups four optional service info objects, each parsed from a JSON field or read from the binary
 * stream, and leaves an absent entry null. save writes each one with writeOpt in the same order
 * that the stream constructor reads it back with readOptObject, so the two must be changed
 * together. The two count methods tally how many non-null entries report themselves showable,
 * either overall or for one place index.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsNightTrainBasicInfo extends ApiBase$ApiParcelable {
	// Nepriradit, pokud serverova data jsou null
	public final IpwsBuyProcess$IpwsOneServiceBasicInfo oSeatInfo;
	public final IpwsBuyProcess$IpwsOneServiceBasicInfo oCouchetteInfo;
	public final IpwsBuyProcess$IpwsOneServiceBasicInfo oBedInfo;
	public final IpwsBuyProcess$IpwsOneServiceBasicInfo oCarInfo;

	public IpwsBuyProcess$IpwsNightTrainBasicInfo(JSONObject jo) throws JSONException {
		// isNull is true for both a missing key and an explicit JSON null, so either case leaves
		// the field null instead of building an info object.
		this.oSeatInfo = jo.isNull("oSeatInfo") ? null : new IpwsBuyProcess$IpwsOneServiceBasicInfo(JSONUtils.optJSONObjectNotNull(jo, "oSeatInfo"));
		this.oCouchetteInfo = jo.isNull("oCouchetteInfo") ? null : new IpwsBuyProcess$IpwsOneServiceBasicInfo(JSONUtils.optJSONObjectNotNull(jo, "oCouchetteInfo"));
		this.oBedInfo = jo.isNull("oBedInfo") ? null : new IpwsBuyProcess$IpwsOneServiceBasicInfo(JSONUtils.optJSONObjectNotNull(jo, "oBedInfo"));
		this.oCarInfo = jo.isNull("oCarInfo") ? null : new IpwsBuyProcess$IpwsOneServiceBasicInfo(JSONUtils.optJSONObjectNotNull(jo, "oCarInfo"));
	}

	public static final ApiBase$ApiCreator<IpwsBuyProcess$IpwsNightTrainBasicInfo> CREATOR = new ApiBase$ApiCreator<IpwsBuyProcess$IpwsNightTrainBasicInfo>() {
		public IpwsBuyProcess$IpwsNightTrainBasicInfo create(ApiDataIO$ApiDataInput in) { return new IpwsBuyProcess$IpwsNightTrainBasicInfo(in); }
		public IpwsBuyProcess$IpwsNightTrainBasicInfo[] newArray(int size) { return new IpwsBuyProcess$IpwsNightTrainBasicInfo[size]; }
	};
	public IpwsBuyProcess$IpwsNightTrainBasicInfo(ApiDataIO$ApiDataInput in) {
		oSeatInfo = in.readOptObject(IpwsBuyProcess$IpwsOneServiceBasicInfo.CREATOR);
		oCouchetteInfo = in.readOptObject(IpwsBuyProcess$IpwsOneServiceBasicInfo.CREATOR);
		oBedInfo = in.readOptObject(IpwsBuyProcess$IpwsOneServiceBasicInfo.CREATOR);
		oCarInfo = in.readOptObject(IpwsBuyProcess$IpwsOneServiceBasicInfo.CREATOR);
	}

	@Override public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeOpt(oSeatInfo, flags);
		out.writeOpt(oCouchetteInfo, flags);
		out.writeOpt(oBedInfo, flags);
		out.writeOpt(oCarInfo, flags);
	}

	/**
	 * Counts the non-null entries whose canShow is true, giving 0 to 4; for example, seat info
	 * with iPrice 100 and the other three null gives 1.
	 */
	public int getInfosCount() {
		int iCurrentIndex = 0;
		iCurrentIndex += oSeatInfo != null && oSeatInfo.canShow() ? 1 : 0;
		iCurrentIndex += oCouchetteInfo != null && oCouchetteInfo.canShow() ? 1 : 0;
		iCurrentIndex += oBedInfo != null && oBedInfo.canShow() ? 1 : 0;
		iCurrentIndex += oCarInfo != null && oCarInfo.canShow() ? 1 : 0; 
		return iCurrentIndex;
	}
	
	/**
	 * Same tally for one place index, delegating to canShowAt, so an entry that is showable
	 * overall can still be skipped here when it has no count of 0 or more at that index and
	 * hasBack is false.
	 */
	public int getInfosCountAt(int iPlaceIndex, boolean hasBack) {
		int iCurrentIndex = 0;
		iCurrentIndex += oSeatInfo != null && oSeatInfo.canShowAt(iPlaceIndex, hasBack) ? 1 : 0;
		iCurrentIndex += oCouchetteInfo != null && oCouchetteInfo.canShowAt(iPlaceIndex, hasBack) ? 1 : 0;
		iCurrentIndex += oBedInfo != null && oBedInfo.canShowAt(iPlaceIndex, hasBack) ? 1 : 0;
		iCurrentIndex += oCarInfo != null && oCarInfo.canShowAt(iPlaceIndex, hasBack) ? 1 : 0; 
		return iCurrentIndex;
	}
}

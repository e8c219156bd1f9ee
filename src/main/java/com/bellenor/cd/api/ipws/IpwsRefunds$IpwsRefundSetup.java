/*
 * Abstract base for refund setups that hold a transaction code and a refund type, with JSON and
 * stream constructors and save. tryCreateFromJson picks the concrete subclass from iRefundType.
 * The stream constructor refuses data written at app version code 117 or lower.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsRefunds$IpwsRefundSetup extends ApiBase$ApiParcelable implements IpwsRefunds$IIpwsRefundSetup {

	public final String sTransCode;
	public final int iRefundType;
	
	public IpwsRefunds$IpwsRefundSetup(JSONObject oJ) {
		this.sTransCode = JSONUtils.optStringNotNull(oJ, "sTransCode");
		this.iRefundType = oJ.optInt("iRefundType");
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.write(sTransCode);
		dataOutput.write(iRefundType);
	}
	
	public IpwsRefunds$IpwsRefundSetup(ApiDataIO$ApiDataInput dataInput) {
		// Older data is rejected with ApiIncompatibleDataVersion instead of being read field by
		// field. The throw stops reading before any field is consumed.
		if (dataInput.getDataAppVersionCode() <= 117) {
			throw new ApiBase$ApiIncompatibleDataVersion();			
		}
		else {
			this.sTransCode = dataInput.readString();
			this.iRefundType = dataInput.readInt();
		}
	}
	
	public String getSTransCode() {
		return sTransCode;
	}

	public int getIRefundType() {
		return iRefundType;
	}
	
	public static IpwsRefunds$IpwsRefundSetup tryCreateFromJson(JSONObject oJ) throws JSONException {
		final int iRefundType =  oJ.optInt("iRefundType");
		// A missing iRefundType reads as 0 and so yields IpwsReturnTicketSetup. Values outside 0
		// to 5, such as 6 or -1, return null, which callers must check.
		switch (iRefundType) {
			case 0:
				return new IpwsRefunds$IpwsReturnTicketSetup(oJ);
			case 1:
				return new IpwsRefunds$IpwsReturnTicketPartialSetup(oJ);
			case 2:
				return new IpwsRefunds$IpwsChangeReservationSetup(oJ);
			case 3:
				return new IpwsRefunds$IpwsChangePassengersCountSetup(oJ);
			case 4:
				return new IpwsRefunds$IpwsChangePassengerNameSetup(oJ);
			case 5:
				return new IpwsRefunds$IpwsReturnRailwayTicketSetup(oJ);
			default:
				return null;
		}
	}
}

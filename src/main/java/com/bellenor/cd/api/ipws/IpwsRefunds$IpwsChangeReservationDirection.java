/*
 * A direction code paired with a refund amount, built from JSON or restored from saved data in the
 * order save writes it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsRefunds$IpwsChangeReservationDirection extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangeReservationDirection create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangeReservationDirection(in); }
		public IpwsRefunds$IpwsChangeReservationDirection[] newArray(int size) { return new IpwsRefunds$IpwsChangeReservationDirection[size]; }
	};

	public final int iDirection;
	public final IpwsRefunds$IpwsRefundAmount oAmount;

	public IpwsRefunds$IpwsChangeReservationDirection(JSONObject oJson) {
		// optInt yields 0 when iDirection is missing. A missing oAmount is parsed from an empty
		// object.
		this.iDirection = oJson.optInt("iDirection");
		this.oAmount = new IpwsRefunds$IpwsRefundAmount(JSONUtils.optJSONObjectNotNull(oJson, "oAmount"));
	}
	
	public IpwsRefunds$IpwsChangeReservationDirection(ApiDataIO$ApiDataInput in) {
		// Reads the direction before the amount, matching save.
		this.iDirection = in.readInt();
		this.oAmount = (IpwsRefunds$IpwsRefundAmount) in.readObject(IpwsRefunds$IpwsRefundAmount.CREATOR);
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(iDirection);
		out.write(oAmount, flags);
	}
}

/*
 * Builds the JSON for one passenger of an insurance price request from the birth date alone. It
 * also gives value equality on that date, so two requests can be compared.
 */
package com.bellenor.cd.api.ipws;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passenger of an insurance price request: only the birth date prices the insurance.
 */
public class IpwsBuyProcess$IpwsInsuranceRequestPassenger {
	public final DateMidnight dtDOB;

	public IpwsBuyProcess$IpwsInsuranceRequestPassenger(DateMidnight dtDOB) {
		this.dtDOB = dtDOB;
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("dtDOB", IpwsUtils.convertDateToJSON(dtDOB));
		return jo;
	}

	@Override public int hashCode() {
		// A null birth date hashes as 0, which matches equals treating two null dates as equal.
		return 29 * 17 + (dtDOB != null ? dtDOB.hashCode() : 0);
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof IpwsBuyProcess$IpwsInsuranceRequestPassenger)) return false;
		IpwsBuyProcess$IpwsInsuranceRequestPassenger o = (IpwsBuyProcess$IpwsInsuranceRequestPassenger)obj;
		return dtDOB == null ? o.dtDOB == null : dtDOB.equals(o.dtDOB);
	}
}

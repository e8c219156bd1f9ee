/*
 * Identifies one train inside a notification. Its numbers, type, transport detail, sFrom and sTo
 * with their iFrom and iTo numbers, and a departure time are all read from a single JSON object.
 * The simple and regular subclasses add their own timing fields on top.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.cmn.CmnUtils$CmnTripUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public abstract class IpwsNotifications$IpwsNotificationTrainId {
	public final String sNum1;
	public final String sNum2;
	public final String sType;
	public final IpwsJourneys$IpwsTransportDetail oTransportDetail;
	public final String sFrom;
	public final long iFrom;
	public final String sTo;
	public final long iTo;
	/**
	 * Departure from sFrom; only one-off (simple) notifications carry it, regular ones read
	 * MIN_VALUE_DATE_TIME_UTC.
	 */
	public final DateTime dtFrom;
	
	public IpwsNotifications$IpwsNotificationTrainId(JSONObject o) {
		this.sNum1 = JSONUtils.optStringNotNull(o, "sNum1");
		this.sNum2 = JSONUtils.optStringNotNull(o, "sNum2");
		this.sType = JSONUtils.optStringNotNull(o, "sType");
		this.oTransportDetail = new IpwsJourneys$IpwsTransportDetail(JSONUtils.optJSONObjectNotNull(o, "oTransportDetail"));
		this.sFrom = JSONUtils.optStringNotNull(o, "sFrom");
		// optLong returns 0 when iFrom is absent or not numeric, so a 0 here cannot be told apart
		// from a missing value; the same holds for iTo.
		this.iFrom = o.optLong("iFrom");
		this.sTo = JSONUtils.optStringNotNull(o, "sTo");
		this.iTo = o.optLong("iTo");
		this.dtFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtFrom"));
	}
	
	/**
	 * Builds the display name from the type and both numbers through the shared trip helper;
	 * generateGaLabel joins these names.
	 */
	public String generateTrainName() {
		return CmnUtils$CmnTripUtils.generateTrainName(sType, sNum1, sNum2);
	}
}

/*
 * Holds the basic identity of a train as read from one JSON object: timetable index, train number,
 * number strings, type, transport detail, reference station key, reference time and a trace
 * string. Missing numbers read as 0. equals and hashCode cover all nine fields.
 * IpwsTrains$IpwsTrainDataInfo does not override them, so its instances compare only by these nine
 * fields and ignore their own.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsTrains$IpwsTrainInfo {
	public final int iTTIndex;
	public final int iTrain;
	public final String sNum1;
	public final String sNum2;
	public final String sType;
	public final IpwsJourneys$IpwsTransportDetail oTransportDetail;
	public final long iRefStKey; 
	public final DateTime dtRefTime; 
	public final String sTrace;
	
	public IpwsTrains$IpwsTrainInfo(JSONObject oParams) {
		this.iTTIndex = oParams.optInt("iTTIndex");
		this.iTrain = oParams.optInt("iTrain");
		this.sNum1 = JSONUtils.optStringNotNull(oParams, "sNum1");
		this.sNum2 = JSONUtils.optStringNotNull(oParams, "sNum2");
		this.sType = JSONUtils.optStringNotNull(oParams, "sType");
		// The transport detail is always constructed, so this field is never null.
		this.oTransportDetail = new IpwsJourneys$IpwsTransportDetail(JSONUtils.optJSONObjectNotNull(oParams, "oTransportDetail"));
		this.iRefStKey = oParams.optLong("iRefStKey");
		// The reference time is converted directly from the string read here, with no empty-string
		// check before the conversion.
		this.dtRefTime = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(oParams, "dtRefTime"));
		this.sTrace = JSONUtils.optStringNotNull(oParams, "sTrace");
	}

	@Override
	public int hashCode() {
		int hash = 493 + iTTIndex;
		hash = (hash*29) + iTrain;
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(sNum1);
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(sNum2);
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(sType);
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(oTransportDetail);
		// The long key is folded into an int the way Long.hashCode does it, by XOR of its high and
		// low 32 bits. For example, 0x100000002 gives 3.
		hash = (hash*29) + (int)(iRefStKey^(iRefStKey>>>32));
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(dtRefTime);
		hash = (hash*29) + EqualsUtils.hashCodeCheckNull(sTrace);
		return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IpwsTrains$IpwsTrainInfo)) return false;
		
		IpwsTrains$IpwsTrainInfo oOther = (IpwsTrains$IpwsTrainInfo)o;
		// Because the check uses instanceof, a subclass instance can equal a plain
		// IpwsTrains$IpwsTrainInfo that has the same nine fields.
		return iTTIndex == oOther.iTTIndex && iTrain == oOther.iTrain && EqualsUtils.equalsCheckNull(sNum1, oOther.sNum1) 
			&& EqualsUtils.equalsCheckNull(sNum2, oOther.sNum2) && EqualsUtils.equalsCheckNull(sType, oOther.sType) && EqualsUtils.equalsCheckNull(oTransportDetail, oOther.oTransportDetail)
			&& iRefStKey == oOther.iRefStKey && EqualsUtils.equalsCheckNull(dtRefTime, oOther.dtRefTime) && EqualsUtils.equalsCheckNull(sTrace, oOther.sTrace);		
	}
}

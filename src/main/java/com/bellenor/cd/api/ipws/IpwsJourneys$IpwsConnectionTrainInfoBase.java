/*
 * Common fields of every train leg: numbers, type, transport detail, origin and destination
 * stations with stands and times, link distance, fixed codes and base flags. Subclasses call one
 * of the two constructors first, chain save, and supply the two station code getters. JSON parsing
 * falls back to defaults for absent values, except the two times, which are required. The stream
 * constructor reads some fields only above certain data version codes of the input, while save
 * always writes every field.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsJourneys$IpwsConnectionTrainInfoBase extends ApiBase$ApiParcelable {
	public final String sNum1;
	public final String sNum2;
	public final String sNum3;
	public final String sNumIds;
	public final String sType;
	public final IpwsJourneys$IpwsTransportDetail oTransportDetail;
	public final long iStationKey1;
	public final String sStationName1;
	public final String sFromStand;
	public final DateTime dtDateTime1;
	public final long iStationKey2;
	public final String sStationName2;
	public final String sToStand;
	public final DateTime dtDateTime2;
	public final int iLinkDist;
	public final BaseClasses$FixedCodeString sFixedCodes;
	public final int iBaseFlags;
	
	public IpwsJourneys$IpwsConnectionTrainInfoBase(JSONObject jObj) throws JSONException {
		this.sNum1 = JSONUtils.optStringNotNull(jObj, "sNum1");
		this.sNum2 = JSONUtils.optStringNotNull(jObj, "sNum2");
		this.sNum3 = JSONUtils.optStringNotNull(jObj, "sNum3");
		this.sNumIds = JSONUtils.optStringNotNull(jObj, "sNumIds");
		this.sType = JSONUtils.optStringNotNull(jObj, "sType");
		this.oTransportDetail = new IpwsJourneys$IpwsTransportDetail(JSONUtils.optJSONObjectNotNull(jObj, "oTransportDetail"));
		this.iStationKey1 = jObj.optLong("iStationKey1");
		this.sStationName1 = JSONUtils.optStringNotNull(jObj, "sStationName1");
		this.sFromStand = JSONUtils.optStringNotNull(jObj, "sFromStand");
		// getString throws JSONException when dtDateTime1 is absent, so a leg without this time
		// fails the whole parse; the same holds for dtDateTime2 below.
		this.dtDateTime1 = IpwsUtils.convertJSONToDateTime(jObj.getString("dtDateTime1"));
		this.iStationKey2 = jObj.optLong("iStationKey2");
		this.sStationName2 = JSONUtils.optStringNotNull(jObj, "sStationName2");
		this.sToStand = JSONUtils.optStringNotNull(jObj, "sToStand");
		this.dtDateTime2 = IpwsUtils.convertJSONToDateTime(jObj.getString("dtDateTime2"));
		this.iLinkDist = jObj.optInt("iLinkDist");
		this.sFixedCodes = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(jObj, "sFixedCodes"), JSONUtils.optStringNotNull(jObj, "sFixedCodesExt"));
		this.iBaseFlags = jObj.optInt("iBaseFlags");
	}
	
	public IpwsJourneys$IpwsConnectionTrainInfoBase(ApiDataIO$ApiDataInput in) {
		this.sNum1 = in.readString();
		this.sNum2 = in.readString();
		// These are version-gated reads: at or below the given data version code the field is not
		// read and gets a fallback instead, such as an empty string here or the shared default
		// transport detail below.
		this.sNum3 = in.getDataAppVersionCode() <= 196 ? "" : in.readString();
		this.sNumIds = in.getDataAppVersionCode() <= 306 ? "" : in.readString();
		this.sType = in.readString();
		this.oTransportDetail = in.getDataAppVersionCode() <= 210 ? IpwsJourneys$IpwsTransportDetail.DEFAULT : (IpwsJourneys$IpwsTransportDetail) in.readObject(IpwsJourneys$IpwsTransportDetail.CREATOR);
		this.iStationKey1 = in.readLong();
		this.sStationName1 = in.readString();
		this.sFromStand = in.readString();
		this.dtDateTime1 = in.readDateTime();
		this.iStationKey2 = in.readLong();
		this.sStationName2 = in.readString();
		this.sToStand = in.readString();
		this.dtDateTime2 = in.readDateTime();
		this.iLinkDist = in.readInt();
		// At data version code 275 or lower the stream holds an extra boolean before the fixed
		// codes; it is read and dropped so the following reads stay aligned.
		if (in.getDataAppVersionCode() <= 275) in.readBoolean();
		this.sFixedCodes = (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
		this.iBaseFlags = in.getDataAppVersionCode() <= 275 ? 0 : in.readInt();
	}
	
	/**
	 * Writes every field unconditionally, so the stream constructor's version checks matter only
	 * for input whose version code is at or below those limits.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(sNum1);
		out.write(sNum2);
		out.write(sNum3);
		out.write(sNumIds);
		out.write(sType);
		out.write(oTransportDetail, flags);
		out.write(iStationKey1);
		out.write(sStationName1);
		out.write(sFromStand);
		out.write(dtDateTime1);
		out.write(iStationKey2);
		out.write(sStationName2);
		out.write(sToStand);
		out.write(dtDateTime2);
		out.write(iLinkDist);
		out.write(sFixedCodes, flags);
		out.write(iBaseFlags);
	}
	
	public abstract BaseClasses$FixedCodeString getSStationFixedCodes1();
	public abstract BaseClasses$FixedCodeString getSStationFixedCodes2();
}

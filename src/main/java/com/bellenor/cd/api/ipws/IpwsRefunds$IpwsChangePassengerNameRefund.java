/*
 * Request data for a passenger name change, built empty from a transaction code and then filled
 * through cloneWtName, which returns a new object each time. Its state goes out two ways: save
 * writes it in the app's data format, and createJSON builds the request body. The parcel
 * constructor reads fields in the order save writes them and handles older data layouts.
 * getUrlSubpath and getJsonPropName give the endpoint piece and wrapper key for the request.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsChangePassengerNameRefund extends IpwsRefunds$IpwsRefundData {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangePassengerNameRefund create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangePassengerNameRefund(in); }
		public IpwsRefunds$IpwsChangePassengerNameRefund[] newArray(int size) { return new IpwsRefunds$IpwsChangePassengerNameRefund[size]; }
	};

	public final String sName;
	public final String sInCardNum;
	public final DateMidnight dtDOB;
	public final String sModalInfo;

	public IpwsRefunds$IpwsChangePassengerNameRefund(String sTransCode, String sModalInfo) {
		// Starts with an empty name and card number and the minimum date, which createJSON treats
		// as "no birth date".
		this(sTransCode, "", "", TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, sModalInfo);
	}

	private IpwsRefunds$IpwsChangePassengerNameRefund(String sTransCode, String sName, String sInCardNum, DateMidnight dtDOB, String sModalInfo) {
		super(sTransCode);
		this.sName = sName;
		this.sInCardNum = sInCardNum;
		this.dtDOB = dtDOB;
		this.sModalInfo = sModalInfo;
	}
	

	public IpwsRefunds$IpwsChangePassengerNameRefund(ApiDataIO$ApiDataInput in) {
		super(in);
		
		// Data written by app version 117 or older is refused with ApiIncompatibleDataVersion
		// instead of being misread.
		if (in.getDataAppVersionCode() <= 117)
			throw new ApiBase$ApiIncompatibleDataVersion();
		
		sName = in.readString();
		sInCardNum = in.readString();
		dtDOB = in.readDateMidnight();
		
		// For data versions 169 to 182, an extra string sits between dtDOB and sModalInfo and is
		// read and dropped. For example, at version 175 four strings and a date are read, while at
		// 183 only three strings and a date are read. save never writes this extra string.
		if (in.getDataAppVersionCode() > 168 && in.getDataAppVersionCode() <= 182) {
			// field stored only by these data versions, skipped
			in.readString();
		}
		
		sModalInfo = in.readString();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		
		out.write(sName);
		out.write(sInCardNum);
		out.write(dtDOB);
		out.write(sModalInfo);
	}
	
	
	@Override
	public JSONObject createJSON() throws JSONException {
		JSONObject oJSON = super.createJSON();
		
		oJSON.put("sName", sName);
		
		// An empty card number is passed as null. With org.json, putting null removes any existing
		// mapping, so the key is left out of the body.
		if (!TextUtils.isEmpty(sInCardNum))
			oJSON.put("sInCardNum", sInCardNum);
		else
			oJSON.put("sInCardNum", null);
		
		// The minimum date marks an unset birth date and is not sent. Any other date is converted
		// with IpwsUtils.convertDateToJSON.
		if (!EqualsUtils.equalsCheckNull(dtDOB, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC))
			oJSON.put("dtDOB", IpwsUtils.convertDateToJSON(dtDOB));
		else
			oJSON.put("dtDOB", null);

		return oJSON;
	}
	
	public String getUrlSubpath() {
		return "ChangePassengerName";
	}

	public String getJsonPropName() {
		return "oChangePassengerNameRefund";
	}

	public String getSModalInfo() {
		return sModalInfo;
	}
	
	
	/**
	 * Keeps the transaction code and modal info and replaces only the name, card number and birth
	 * date.
	 */
	public IpwsRefunds$IpwsChangePassengerNameRefund cloneWtName(String sName, String sInCardNum, DateMidnight dtDOB) {
		return new IpwsRefunds$IpwsChangePassengerNameRefund(getSTransCode(), sName, sInCardNum, dtDOB, sModalInfo);
	}
	
	public int getIRefundType() { return 4; }
}

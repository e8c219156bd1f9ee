/*
 * Holds the buyer identity sent with a payment start: card type and number, name, phone, birth
 * date and email. It persists these through ApiDataIO in one fixed order, and createJSON turns
 * them into the request object, dropping the values that are empty.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateMidnight;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentStartIdentity extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsBuyProcess$IpwsPaymentStartIdentity create(ApiDataIO$ApiDataInput dataIn) {
			return new IpwsBuyProcess$IpwsPaymentStartIdentity(dataIn);
		}
		@Override
		public IpwsBuyProcess$IpwsPaymentStartIdentity[] newArray(int size) {
			return new IpwsBuyProcess$IpwsPaymentStartIdentity[size];
		}
	};
	
	public final int iCardType;
	public final String sCardNum;
	public final String sName;
	public final String sPhone;
	public final DateMidnight dtDOB;
	public final String sEmail;
	
	public IpwsBuyProcess$IpwsPaymentStartIdentity(int iCardType, String sCardNum, String sName, String sPhone, DateMidnight dtDOB, String sEmail)
	{
		this.iCardType = iCardType;
		this.sCardNum = sCardNum;
		this.sName = sName;
		this.sPhone = sPhone;
		this.dtDOB = dtDOB;
		this.sEmail = sEmail;
	}
	 
	/**
	 * Fields are read in the exact order save writes them, and changing one side without the other
	 * misreads every field after the change.
	 */
	public IpwsBuyProcess$IpwsPaymentStartIdentity(ApiDataIO$ApiDataInput dataIn)
	{
		iCardType = dataIn.readInt();
		sCardNum = dataIn.readString();
		sName = dataIn.readString();
		sPhone = dataIn.readString();
		dtDOB = dataIn.readDateMidnight();
		sEmail = dataIn.readString();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOut, int flags) {
		dataOut.write(iCardType);
		dataOut.write(sCardNum);
		dataOut.write(sName);
		dataOut.write(sPhone);
		dataOut.write(dtDOB);
		dataOut.write(sEmail);
	}

	public JSONObject createJSON() throws JSONException
	{
		JSONObject ret = new JSONObject();

		ret.put("iCardType", iCardType);
		// Null or empty strings are omitted rather than sent, while iCardType is always included,
		// even when it is 0.
		if (!TextUtils.isEmpty(sCardNum)) ret.put("sCardNum", sCardNum);
		if (!TextUtils.isEmpty(sName)) ret.put("sName", sName);
		if (!TextUtils.isEmpty(sPhone)) ret.put("sPhone", sPhone);
		// A birth date equal to TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC is treated as
		// unset and left out, and any other value is sent after IpwsUtils.convertDateToJSON
		// converts it.
		if (!EqualsUtils.equalsCheckNull(dtDOB, TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) ret.put("dtDOB", IpwsUtils.convertDateToJSON(dtDOB));
		if (!TextUtils.isEmpty(sEmail)) ret.put("sEmail", sEmail);

		return ret;
	}
}

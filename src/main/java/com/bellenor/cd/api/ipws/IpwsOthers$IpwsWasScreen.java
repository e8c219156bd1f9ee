/*
 * Records one screen visit: name, timestamp and an optional confirmation cart id. It is stored in
 * the binary stream with the cart id as an optional value and converted to JSON for upload.
 * Equality and hashing cover all three fields.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsOthers$IpwsWasScreen extends ApiBase$ApiParcelable
{
	public final String sName;
	public final DateTime dtTimestamp;
	public final String sConfirmationCartId;

	

	public IpwsOthers$IpwsWasScreen(String sName, DateTime dtTimestamp, String sConfirmationCartId)
	{
		this.sName = sName;
		this.dtTimestamp = dtTimestamp;
		this.sConfirmationCartId = sConfirmationCartId;
	}
	
	/**
	 * Name then timestamp are always read; the cart id read depends on the stream's recorded app
	 * version.
	 */
	public IpwsOthers$IpwsWasScreen(ApiDataIO$ApiDataInput in)
	{
		this.sName = in.readString();
		this.dtTimestamp = in.readDateTime();
		// data saved by app version 284 or older has no cart id
		this.sConfirmationCartId = in.getDataAppVersionCode() <= 284 ? null : in.readOptString();
	}

	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public IpwsOthers$IpwsWasScreen[] newArray(int size)
		{
			return new IpwsOthers$IpwsWasScreen[size];
		}

		@Override
		public IpwsOthers$IpwsWasScreen create(ApiDataIO$ApiDataInput in)
		{
			return new IpwsOthers$IpwsWasScreen(in);
		}
	};
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(sName);
		out.write(dtTimestamp);
		// The optional write pairs with readOptString in the stream constructor, so a null cart id
		// survives a save and load.
		out.writeOpt(sConfirmationCartId);
	}

	
	
	public JSONObject createJSON() throws JSONException
	{
		JSONObject oJsonWasScreen = new JSONObject();
		oJsonWasScreen.put("sName", sName);
		oJsonWasScreen.put("dtTimestamp", IpwsUtils.convertDateTimeToJSONProperUtc(dtTimestamp));
		
		// A null or empty cart id leaves the property out entirely instead of sending an empty
		// string.
		if(!TextUtils.isEmpty(sConfirmationCartId)) oJsonWasScreen.put("sConfirmationCartId", sConfirmationCartId);
		
		return oJsonWasScreen;
	}

	
	
	@Override
	public int hashCode()
	{
		// Same 17/29 scheme as the alert hash, over name, timestamp and cart id.
		int hashCode = 17;
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(sName);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(dtTimestamp);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(sConfirmationCartId);
		return hashCode;
	}
	
	@Override
	public boolean equals(Object oOther)
	{
		if(this == oOther) return true;
		if(!(oOther instanceof IpwsOthers$IpwsWasScreen)) return false;
		IpwsOthers$IpwsWasScreen oo = (IpwsOthers$IpwsWasScreen)oOther;
		return EqualsUtils.equalsCheckNull(sName, oo.sName) &&
			   EqualsUtils.equalsCheckNull(dtTimestamp, oo.dtTimestamp) &&
			   EqualsUtils.equalsCheckNull(sConfirmationCartId, oo.sConfirmationCartId);
	}
}

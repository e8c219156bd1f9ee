/*
 * Identifies an alert by a numeric id and type; two keys are equal exactly when both numbers
 * match. It is built directly, from JSON, or from the binary stream, where data from older app
 * versions lacks the type.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONObject;

public class IpwsOthers$IpwsAlertKey extends ApiBase$ApiParcelable
{
	public final int iId;
	public final int iType;
	
	

	public IpwsOthers$IpwsAlertKey(int iId, int iType)
	{
		this.iId = iId;
		this.iType = iType;
	}
	
	public IpwsOthers$IpwsAlertKey(JSONObject oJson)
	{
		// optInt yields 0 when the property is missing or not a number, so absent fields give id 0
		// or type 0.
		this.iId = oJson.optInt("iId");
		this.iType = oJson.optInt("iType");
	}
	
	/**
	 * The id always comes first; whether a type int follows depends on the stream's recorded app
	 * version, so save must keep iId before iType.
	 */
	public IpwsOthers$IpwsAlertKey(ApiDataIO$ApiDataInput in)
	{
		this.iId = in.readInt();
		// data saved by app version 191 or older has no type
		this.iType = in.getDataAppVersionCode() <= 191 ? 0 : in.readInt();
	}

	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public IpwsOthers$IpwsAlertKey[] newArray(int size)
		{
			return new IpwsOthers$IpwsAlertKey[size];
		}

		@Override
		public IpwsOthers$IpwsAlertKey create(ApiDataIO$ApiDataInput in)
		{
			return new IpwsOthers$IpwsAlertKey(in);
		}
	};
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(iId);
		out.write(iType);
	}

	
	
	@Override
	public int hashCode()
	{
		int hashCode = 17;
		// Example: iId 3, iType 1 gives (17*29+3)*29+1 = 496*29+1 = 14385.
		hashCode = (hashCode * 29) + iId;
		hashCode = (hashCode * 29) + iType;
		return hashCode;
	}
	
	@Override
	public boolean equals(Object oOther)
	{
		if(this == oOther) return true;
		if(!(oOther instanceof IpwsOthers$IpwsAlertKey)) return false;
		IpwsOthers$IpwsAlertKey oo = (IpwsOthers$IpwsAlertKey)oOther;
		return iId == oo.iId && iType == oo.iType;
	}
}

/*
 * Represents one alert: its key, creation time, title, text and link. It is built from a JSON
 * object or read from the binary stream. save writes the fields in the same order the stream
 * constructor reads them, and equality and hashing cover all five fields.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsOthers$IpwsAlert extends ApiBase$ApiParcelable
{
	public final IpwsOthers$IpwsAlertKey key;
	public final DateTime dtCreated;
	public final String sTitle;
	public final String sText;
	public final String sLink;

	

	public IpwsOthers$IpwsAlert(JSONObject oJson)
	{
		// The key reads iId and iType from this same object, so those two properties sit beside
		// dtCreated rather than in a nested object.
		this.key = new IpwsOthers$IpwsAlertKey(oJson);
		// The date string is fetched with the same helper as the text fields, then converted by
		// IpwsUtils.
		this.dtCreated = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(oJson, "dtCreated"));
		this.sTitle = JSONUtils.optStringNotNull(oJson, "sTitle");
		this.sText = JSONUtils.optStringNotNull(oJson, "sText");
		this.sLink = JSONUtils.optStringNotNull(oJson, "sLink");
	}
	
	public IpwsOthers$IpwsAlert(ApiDataIO$ApiDataInput in)
	{
		// readObject needs the key's creator, and its result must be cast back to the key type.
		this.key = (IpwsOthers$IpwsAlertKey)in.readObject(IpwsOthers$IpwsAlertKey.CREATOR);
		this.dtCreated = in.readDateTime();
		this.sTitle = in.readString();
		this.sText = in.readString();
		this.sLink = in.readString();
	}

	
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public IpwsOthers$IpwsAlert[] newArray(int size)
		{
			return new IpwsOthers$IpwsAlert[size];
		}

		@Override
		public IpwsOthers$IpwsAlert create(ApiDataIO$ApiDataInput in)
		{
			return new IpwsOthers$IpwsAlert(in);
		}
	};
	
	/**
	 * The order key, time, title, text, link must mirror the stream constructor; changing one side
	 * alone makes every later field misread.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{
		out.write(key, flags);
		out.write(dtCreated);
		out.write(sTitle);
		out.write(sText);
		out.write(sLink);
	}

	
	
	@Override
	public int hashCode()
	{
		// Starts at 17 and, for each field in order, multiplies by 29 and adds that field's
		// null-tolerant hash.
		int hashCode = 17;
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(key);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(dtCreated);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(sTitle);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(sText);
		hashCode = (hashCode * 29) + EqualsUtils.hashCodeCheckNull(sLink);
		return hashCode;
	}
	
	@Override
	public boolean equals(Object oOther)
	{
		if(this == oOther) return true;
		if(!(oOther instanceof IpwsOthers$IpwsAlert)) return false;
		IpwsOthers$IpwsAlert oo = (IpwsOthers$IpwsAlert)oOther;
		return EqualsUtils.equalsCheckNull(key, oo.key) &&
			   EqualsUtils.equalsCheckNull(dtCreated, oo.dtCreated) &&
			   EqualsUtils.equalsCheckNull(sTitle, oo.sTitle) &&
			   EqualsUtils.equalsCheckNull(sText, oo.sText) &&
			   EqualsUtils.equalsCheckNull(sLink, oo.sLink);
	}
}

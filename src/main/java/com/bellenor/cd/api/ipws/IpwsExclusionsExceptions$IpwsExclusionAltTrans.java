/*
 * Holds one alternative transport entry of an exclusion: a numeric id and its text. It is built
 * from JSON or read back from the stream in the same order that save writes it.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionAltTrans -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionAltTrans extends ApiBase$ApiParcelable
{
	public final int iID;
	public final String sText;
	
	/**
	 * Reads iID then sText, the same order save uses; swapping either side misreads both fields.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionAltTrans(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.iID = inp.readInt();
		this.sText = inp.readString();
	}

	/**
	 * optInt gives 0 when iID is missing or not a number.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionAltTrans(JSONObject json)
	{
		super();
		this.iID = json.optInt("iID");
		this.sText = JSONUtils.optStringNotNull(json, "sText");
	}

	/**
	 * Output order is the contract the stream constructor depends on.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.iID);
		output.write(this.sText);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionAltTrans create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionAltTrans(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionAltTrans[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionAltTrans[size];
		}
    };
}

/*
 * Holds one link of an exclusion or exception: a URI string and its comment. It is built from JSON
 * or read back from the stream written by save, with both sides using the same field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionUrl -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionUrl extends ApiBase$ApiParcelable
{
	/**
	 * Kept as the raw string from the reply; it is not parsed or validated here.
	 */
	public final String sUri;
	public final String sComment;
	
	/**
	 * Reads sUri then sComment; both are strings, so a swapped order would exchange them silently.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionUrl(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.sUri = inp.readString();
		this.sComment = inp.readString();
	}

	/**
	 * Both keys are optional.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionUrl(JSONObject json)
	{
		super();
		this.sUri = JSONUtils.optStringNotNull(json, "sUri");
		this.sComment = JSONUtils.optStringNotNull(json, "sComment");
	}

	/**
	 * The write order must stay in step with the stream constructor.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.sUri);
		output.write(this.sComment);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionUrl create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionUrl(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionUrl[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionUrl[size];
		}
    };
}

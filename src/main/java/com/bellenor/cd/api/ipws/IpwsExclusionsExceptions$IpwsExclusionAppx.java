/*
 * Holds one attachment of an exclusion or exception: its size, URI, content type, name and
 * comment. It is built from JSON or read back from the stream written by save, which keeps the
 * field order the stream constructor expects.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionAppx -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionAppx extends ApiBase$ApiParcelable
{
	/**
	 * Size as parsed by optLong, 0 when the key is missing; it is stored as given and never
	 * checked against the content.
	 */
	public final long lngSize;
	public final String sUri;
	public final String sContentType;
	public final String sName;
	public final String sComment;
	
	/**
	 * Reads the long size first, then four strings, matching save exactly.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionAppx(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.lngSize = inp.readLong();
		this.sUri = inp.readString();
		this.sContentType = inp.readString();
		this.sName = inp.readString();
		this.sComment = inp.readString();
	}

	/**
	 * Every field is optional in the JSON; a reply without lngSize still yields a record with size
	 * 0.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionAppx(JSONObject json)
	{
		super();
		this.lngSize = json.optLong("lngSize");
		this.sUri = JSONUtils.optStringNotNull(json, "sUri");
		this.sContentType = JSONUtils.optStringNotNull(json, "sContentType");
		this.sName = JSONUtils.optStringNotNull(json, "sName");
		this.sComment = JSONUtils.optStringNotNull(json, "sComment");
	}

	/**
	 * The order here (size, URI, type, name, comment) must stay identical to the stream
	 * constructor's.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.lngSize);
		output.write(this.sUri);
		output.write(this.sContentType);
		output.write(this.sName);
		output.write(this.sComment);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionAppx create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionAppx(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionAppx[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionAppx[size];
		}
    };
}

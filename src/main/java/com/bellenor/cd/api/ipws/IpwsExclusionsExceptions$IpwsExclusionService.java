/*
 * Holds one service entry of an exclusion: a numeric id, a name and a comment. It is built from
 * JSON or read back from the stream written by save, with both sides using the same field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionService -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionService extends ApiBase$ApiParcelable
{
	/**
	 * Read with optInt, so a missing id becomes 0; it is not checked for uniqueness within the
	 * list.
	 */
	public final int iID;
	public final String sName;
	public final String sComment;
	
	/**
	 * Reads id, name, comment in save's order; a change on one side must be matched on the other.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionService(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.iID = inp.readInt();
		this.sName = inp.readString();
		this.sComment = inp.readString();
	}

	/**
	 * All keys are optional and fall back to defaults.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionService(JSONObject json)
	{
		super();
		this.iID = json.optInt("iID");
		this.sName = JSONUtils.optStringNotNull(json, "sName");
		this.sComment = JSONUtils.optStringNotNull(json, "sComment");
	}

	/**
	 * This order defines the stored layout that the stream constructor reads.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.iID);
		output.write(this.sName);
		output.write(this.sComment);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionService create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionService(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionService[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionService[size];
		}
    };
}

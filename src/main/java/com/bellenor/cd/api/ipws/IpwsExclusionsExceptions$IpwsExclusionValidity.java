/*
 * Holds a from/to pair of DateTime values describing a validity window. The exception detail uses
 * one directly, and the exclusion detail chooses one from a list. It is built from JSON date
 * strings or read back from the stream that save writes in the same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

// IpwsExclusionValidity -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionValidity extends ApiBase$ApiParcelable
{
	/**
	 * Neither constructor checks that dtFrom precedes dtTo; values are kept as received.
	 */
	public final DateTime dtFrom;
	public final DateTime dtTo;
	
	/**
	 * Reads dtFrom then dtTo, the order save writes them.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionValidity(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.dtFrom = inp.readDateTime();
		this.dtTo = inp.readDateTime();
	}

	/**
	 * Each date string is handed to IpwsUtils.convertJSONToDateTime, so how it is interpreted is
	 * decided there and not here.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionValidity(JSONObject json)
	{
		super();
		this.dtFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtFrom"));
		this.dtTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtTo"));
	}

	/**
	 * The order here is the layout that the stream constructor expects.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.dtFrom);
		output.write(this.dtTo);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionValidity create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionValidity(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionValidity[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionValidity[size];
		}
    };
}

/*
 * Pairs a station with an info text; exclusion details and exception rules keep lists of these
 * pairs. It is built from JSON or read back from the stream written by save, with the field order
 * shared by both sides.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionStationProvision -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionStationProvision extends ApiBase$ApiParcelable
{
	public final String sStation;
	public final String sInfo;
	
	/**
	 * Reads sStation then sInfo. Both are strings, so a swapped order would not fail; it would
	 * silently exchange the two values.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionStationProvision(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.sStation = inp.readString();
		this.sInfo = inp.readString();
	}

	/**
	 * Both keys are optional.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionStationProvision(JSONObject json)
	{
		super();
		this.sStation = JSONUtils.optStringNotNull(json, "sStation");
		this.sInfo = JSONUtils.optStringNotNull(json, "sInfo");
	}

	/**
	 * The write order must match the stream constructor, because the two strings cannot be told
	 * apart when read.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.sStation);
		output.write(this.sInfo);
	}

	/**
	 * Shared by aoStation and aoNADStation lists in the detail and rule records.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionStationProvision create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionStationProvision(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionStationProvision[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionStationProvision[size];
		}
    };
}

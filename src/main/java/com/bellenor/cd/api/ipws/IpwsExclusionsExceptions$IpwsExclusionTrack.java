/*
 * Names a track and the section between two stations that it covers. Both detail records use it:
 * exclusions hold one, exceptions hold a list. It is built from JSON or read back from the stream
 * that save writes in the same order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

// IpwsExclusionTrack -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionTrack extends ApiBase$ApiParcelable
{
	/**
	 * The track name and the section ends are plain strings, kept exactly as received.
	 */
	public final String sTrack;
	public final String sSectionStationFrom;
	public final String sSectionStationTo;
	
	/**
	 * Reads three strings in save's order. Swapping the from and to stations here or in save would
	 * silently reverse the section without any error.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionTrack(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.sTrack = inp.readString();
		this.sSectionStationFrom = inp.readString();
		this.sSectionStationTo = inp.readString();
	}

	/**
	 * All three keys are optional.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionTrack(JSONObject json)
	{
		super();
		this.sTrack = JSONUtils.optStringNotNull(json, "sTrack");
		this.sSectionStationFrom = JSONUtils.optStringNotNull(json, "sSectionStationFrom");
		this.sSectionStationTo = JSONUtils.optStringNotNull(json, "sSectionStationTo");
	}

	/**
	 * The order defines the stored layout that the stream constructor reads.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.sTrack);
		output.write(this.sSectionStationFrom);
		output.write(this.sSectionStationTo);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionTrack create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionTrack(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionTrack[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionTrack[size];
		}
    };
}

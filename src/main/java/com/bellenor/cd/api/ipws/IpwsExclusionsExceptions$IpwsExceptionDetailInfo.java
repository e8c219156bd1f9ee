/*
 * Holds the detail of one exception returned by the GetExceptionDetailInfo request. It is built in
 * one of two ways: from the JSON reply, or from the data stream written earlier by save. The
 * stream constructor and save walk the fields in the same fixed order, so the two must change
 * together. Nested records (validity, tracks, attachments, links, rules) are rebuilt through their
 * own CREATOR objects. Everything is final and the lists are immutable, so an instance can be
 * shared once built.
 */
package com.bellenor.cd.api.ipws;

import android.os.SystemClock;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// IpwsExceptionDetailInfo -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExceptionDetailInfo extends ApiBase$ApiParcelable implements IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo
{
	/**
	 * The single validity window of this exception; getOValidity hands it back directly instead of
	 * choosing from a list.
	 */
	public final IpwsExclusionsExceptions$IpwsExclusionValidity oValidity;
	public final DateTime dtUpdated;
	public final boolean bNotActive;
	public final String sReason;
	public final String sLongDistanceProv;
	public final String sRegionalProv;
	public final String sNote;
	public final String sEndInfo;
	public final ImmutableList asRegion;
	public final ImmutableList aoTrack;
	public final ImmutableList aoAppx;
	public final ImmutableList aoUrl;
	public final ImmutableList aoRule;
	public final String sDetailURL;
	
	/**
	 * Milliseconds since boot from SystemClock.elapsedRealtime when parsed from JSON. The stream
	 * constructor restores the saved value instead of taking a new one, so a reloaded record keeps
	 * the time of its first parse.
	 */
	public final long timeStampElapsedRealtime;
	
	/**
	 * Reads fields in exactly the order save writes them. A field added to one side but not the
	 * other, or at a different position, makes every later read take the wrong bytes.
	 */
	public IpwsExclusionsExceptions$IpwsExceptionDetailInfo(ApiDataIO$ApiDataInput inp)
	{
		super();
		// Unlike the lists below, the validity is read as a single nested object through its
		// CREATOR.
		this.oValidity = (IpwsExclusionsExceptions$IpwsExclusionValidity) inp.readObject(IpwsExclusionsExceptions$IpwsExclusionValidity.CREATOR);
		this.dtUpdated = inp.readDateTime();
		this.bNotActive = inp.readBoolean();
		this.sReason = inp.readString();
		this.sLongDistanceProv = inp.readString();
		this.sRegionalProv = inp.readString();
		this.sNote = inp.readString();
		this.sEndInfo = inp.readString();
		this.asRegion = inp.readStrings();
		this.aoTrack = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionTrack.CREATOR);
		this.aoAppx = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionAppx.CREATOR);
		this.aoUrl = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionUrl.CREATOR);
		this.aoRule = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExceptionRule.CREATOR);
		this.sDetailURL = inp.readString();
		
		this.timeStampElapsedRealtime = inp.readLong();
	}

	/**
	 * Missing scalar keys fall back to defaults instead of failing; for example, optBoolean gives
	 * false when bNotActive is absent. A JSONException comes from an array element of the wrong
	 * kind, and it aborts the whole parse.
	 */
	public IpwsExclusionsExceptions$IpwsExceptionDetailInfo(JSONObject json) throws JSONException
	{
		super();
		this.oValidity = new IpwsExclusionsExceptions$IpwsExclusionValidity(JSONUtils.optJSONObjectNotNull(json, "oValidity"));
		this.dtUpdated = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(json, "dtUpdated"));
		this.bNotActive = json.optBoolean("bNotActive");
		this.sReason = JSONUtils.optStringNotNull(json, "sReason");
		this.sLongDistanceProv = JSONUtils.optStringNotNull(json, "sLongDistanceProv");
		this.sRegionalProv = JSONUtils.optStringNotNull(json, "sRegionalProv");
		this.sNote = JSONUtils.optStringNotNull(json, "sNote");
		this.sEndInfo = JSONUtils.optStringNotNull(json, "sEndInfo");
		
		{
			// Each block copies one JSON array into an immutable list, keeping array order; a
			// block's locals are scoped so the next block can reuse the names ab and a.
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asRegion");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asRegion = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionTrack> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionTrack>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoTrack");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionTrack(a.getJSONObject(i)));
			aoTrack = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionAppx> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionAppx>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoAppx");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionAppx(a.getJSONObject(i)));
			aoAppx = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionUrl> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionUrl>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoUrl");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionUrl(a.getJSONObject(i)));
			aoUrl = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExceptionRule> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExceptionRule>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoRule");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExceptionRule(a.getJSONObject(i)));
			aoRule = ab.build();
		}
		this.sDetailURL = JSONUtils.optStringNotNull(json, "sDetailURL");
		// Set last, after all nested parsing has succeeded, so it marks when the parsed record was
		// completed.
		this.timeStampElapsedRealtime = SystemClock.elapsedRealtime();
	}

	@Override
	public ImmutableList getAoTrack()
	{
		return aoTrack;
	}
	
	@Override
	public ImmutableList getAoAppx()
	{
		return aoAppx;
	}
	
	@Override
	public ImmutableList getAoUrl()
	{
		return aoUrl;
	}
	
	public String getSDetailURL()
	{
		return sDetailURL;
	}

	@Override
	public IpwsExclusionsExceptions$IpwsExclusionValidity getOValidity()
	{
		return oValidity;
	}

	/**
	 * Mirrors the stream constructor field by field; flags is passed on only to nested objects and
	 * object lists, while scalars and string lists take none.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.oValidity, flags);
		output.write(this.dtUpdated);
		output.write(this.bNotActive);
		output.write(this.sReason);
		output.write(this.sLongDistanceProv);
		output.write(this.sRegionalProv);
		output.write(this.sNote);
		output.write(this.sEndInfo);
		output.writeStrings(this.asRegion);
		output.write(this.aoTrack, flags);
		output.write(this.aoAppx, flags);
		output.write(this.aoUrl, flags);
		output.write(this.aoRule, flags);
		output.write(this.sDetailURL);
		output.write(this.timeStampElapsedRealtime);
	}

	/**
	 * Rebuilds instances from a stream for readObject and readImmutableList callers; newArray
	 * gives a typed array of the requested size.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExceptionDetailInfo create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExceptionDetailInfo(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExceptionDetailInfo[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExceptionDetailInfo[size];
		}
    };

	@Override
	public long getTimeStampElapsedRealtime()
	{
		return timeStampElapsedRealtime;
	}
}

/*
 * Holds the detail of one exclusion returned by the GetExclusionDetailInfo request. It is built
 * from the JSON reply, or rebuilt from the stream written by save, with reads and writes in the
 * same field order. Exclusions carry one track and several validity windows, so the shared
 * interface is served by wrapping the track in a list and by choosing a window with iDayValidity.
 * The rule list is the last field in the stream and is read only when the input reports data
 * version 162 or above. No parse time is kept, so the interface timestamp is always 0.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// IpwsExclusionDetailInfo -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExclusionDetailInfo extends ApiBase$ApiParcelable implements IpwsExclusionsExceptions$IIpwsTrainRestrictionDetailInfo
{
	/**
	 * The single affected track; getAoTrack exposes it as a list of one for the shared interface.
	 */
	public final IpwsExclusionsExceptions$IpwsExclusionTrack oTrack;
	public final ImmutableList asRegion;
	/**
	 * Zero-based index into aoValidity that getOValidity uses to choose the window exposed through
	 * the interface.
	 */
	public final int iDayValidity;
	/**
	 * Order matters because getOValidity picks an entry by position.
	 */
	public final ImmutableList aoValidity;
	public final ImmutableList aoStation;
	public final ImmutableList aoAltTrans;
	public final ImmutableList aoService;
	public final ImmutableList asReason;
	public final ImmutableList asAcq;
	public final ImmutableList aoAppx;
	public final ImmutableList aoUrl;
	public final String sHTMLInfo;
	public final String sDetailURL;
	public final ImmutableList aoRule;
	
	/**
	 * Reads in save's order. aoRule is optional at the end, so older data that stops after
	 * sDetailURL still parses.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionDetailInfo(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.oTrack = (IpwsExclusionsExceptions$IpwsExclusionTrack) inp.readObject(IpwsExclusionsExceptions$IpwsExclusionTrack.CREATOR);
		this.asRegion = inp.readStrings();
		this.iDayValidity = inp.readInt();
		this.aoValidity = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionValidity.CREATOR);
		this.aoStation = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionStationProvision.CREATOR);
		this.aoAltTrans = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionAltTrans.CREATOR);
		this.aoService = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionService.CREATOR);
		this.asReason = inp.readStrings();
		this.asAcq = inp.readStrings();
		this.aoAppx = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionAppx.CREATOR);
		this.aoUrl = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionUrl.CREATOR);
		this.sHTMLInfo = inp.readString();
		// sDetailURL is the last field present in every version; for inputs reporting below 162,
		// reading stops here and aoRule becomes an empty list.
		this.sDetailURL = inp.readString();
		// aoRule is stored only since data version 162
		this.aoRule = inp.getDataAppVersionCode() < 162 ? ImmutableList.of() : inp.readImmutableList(IpwsExclusionsExceptions$IpwsExceptionRule.CREATOR);
	}

	/**
	 * Missing scalars fall back to defaults, such as 0 for iDayValidity. A wrongly shaped array
	 * element throws JSONException and nothing is built.
	 */
	public IpwsExclusionsExceptions$IpwsExclusionDetailInfo(JSONObject json) throws JSONException
	{
		super();
		// The track is parsed from a nested object rather than an array, giving exactly one track
		// per exclusion.
		this.oTrack = new IpwsExclusionsExceptions$IpwsExclusionTrack(JSONUtils.optJSONObjectNotNull(json, "oTrack"));
		
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asRegion");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asRegion = ab.build();
		}
		// With the key missing this is 0, so getOValidity then returns the first window.
		this.iDayValidity = json.optInt("iDayValidity");
		{
			// Each block turns one JSON array into an immutable list in array order; its locals
			// are scoped so the next block can reuse the names ab and a.
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionValidity> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionValidity>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoValidity");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionValidity(a.getJSONObject(i)));
			aoValidity = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionStationProvision(a.getJSONObject(i)));
			aoStation = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionAltTrans> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionAltTrans>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoAltTrans");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionAltTrans(a.getJSONObject(i)));
			aoAltTrans = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionService> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionService>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoService");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionService(a.getJSONObject(i)));
			aoService = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asReason");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asReason = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asAcq");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asAcq = ab.build();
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
		this.sHTMLInfo = JSONUtils.optStringNotNull(json, "sHTMLInfo");
		this.sDetailURL = JSONUtils.optStringNotNull(json, "sDetailURL");
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExceptionRule> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExceptionRule>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoRule");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExceptionRule(a.getJSONObject(i)));
			aoRule = ab.build();
		}
	}

	/**
	 * Builds a new one-element list on each call so callers can treat both detail types alike.
	 * ImmutableList.of throws NullPointerException for a null element, so oTrack must be set.
	 */
	@Override
	public ImmutableList getAoTrack()
	{
		return ImmutableList.of(oTrack);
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
	
	/**
	 * Returns the window at position iDayValidity. For example, with three windows and
	 * iDayValidity 2 it returns the third; with an empty list, or an index outside 0 to size minus
	 * 1, get throws IndexOutOfBoundsException.
	 */
	@Override
	public IpwsExclusionsExceptions$IpwsExclusionValidity getOValidity()
	{
		return (IpwsExclusionsExceptions$IpwsExclusionValidity)aoValidity.get(this.iDayValidity);
	}

	/**
	 * Always 0, because this record stores no parse time, unlike the exception detail.
	 */
	@Override
	public long getTimeStampElapsedRealtime()
	{
		return 0;
	}

	/**
	 * Always writes aoRule last, after sDetailURL; the stream constructor reads it back only for
	 * versions 162 and above.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.oTrack, flags);
		output.writeStrings(this.asRegion);
		output.write(this.iDayValidity);
		output.write(this.aoValidity, flags);
		output.write(this.aoStation, flags);
		output.write(this.aoAltTrans, flags);
		output.write(this.aoService, flags);
		output.writeStrings(this.asReason);
		output.writeStrings(this.asAcq);
		output.write(this.aoAppx, flags);
		output.write(this.aoUrl, flags);
		output.write(this.sHTMLInfo);
		output.write(this.sDetailURL);
		output.write(this.aoRule, flags);
	}

	/**
	 * Rebuilds exclusion details from a stream through the version-aware constructor; newArray
	 * gives a typed array of the requested size.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExclusionDetailInfo create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionDetailInfo(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExclusionDetailInfo[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExclusionDetailInfo[size];
		}
    };
}

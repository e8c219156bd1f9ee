/*
 * Describes one rule attached to an exception or an exclusion detail, with its type, texts, delay,
 * section and the stations and trains it touches. It is parsed from a JSON object or read back
 * from the stream that save wrote, field by field in a fixed order. The stream reader checks the
 * data version reported by its input and skips sInfo for versions below 162, so older stored data
 * still lines up. All station and train lists are immutable and kept in source order.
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

// IpwsExceptionRule -----------------------------------------------------------
public class IpwsExclusionsExceptions$IpwsExceptionRule extends ApiBase$ApiParcelable
{
	/**
	 * Read with optInt, so a missing or non-numeric iTypeID becomes 0.
	 */
	public final int iTypeID;
	public final String sTypeInfo;
	public final String sTCInfo;
	public final String sAddInfo1;
	public final String sInfo;
	public final String sDelay;
	public final String sSectionText;
	public final ImmutableList aoStation;
	public final ImmutableList aoNADStation;
	public final ImmutableList asDiversionStation;
	public final ImmutableList asNoStopStation;
	public final ImmutableList asStopStation;
	public final ImmutableList asTrain;
	
	/**
	 * The field order must match save. The only difference is that sInfo is skipped for older data
	 * versions.
	 */
	public IpwsExclusionsExceptions$IpwsExceptionRule(ApiDataIO$ApiDataInput inp)
	{
		super();
		this.iTypeID = inp.readInt();
		this.sTypeInfo = inp.readString();
		this.sTCInfo = inp.readString();
		this.sAddInfo1 = inp.readString();
		// sInfo is stored only since data version 162
		this.sInfo = inp.getDataAppVersionCode() < 162 ? "" : inp.readString();
		// With a reported version below 162, such as 161, no string is consumed for sInfo, which
		// becomes "", so this read takes the next stored string as sDelay. Reading sInfo
		// regardless would shift sDelay and every later field by one.
		this.sDelay = inp.readString();
		this.sSectionText = inp.readString();
		// Both station lists use the same element type, so the same CREATOR rebuilds them; only
		// their position in the stream tells them apart.
		this.aoStation = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionStationProvision.CREATOR);
		this.aoNADStation = inp.readImmutableList(IpwsExclusionsExceptions$IpwsExclusionStationProvision.CREATOR);
		// The four string lists follow in a fixed order: diversion, no-stop, stop stations, then
		// trains.
		this.asDiversionStation = inp.readStrings();
		this.asNoStopStation = inp.readStrings();
		this.asStopStation = inp.readStrings();
		this.asTrain = inp.readStrings();
	}

	/**
	 * Scalars tolerate missing keys; iTypeID falls back to 0. Array elements must have the
	 * expected shape, or getJSONObject or getString throws JSONException and the rule is not
	 * built.
	 */
	public IpwsExclusionsExceptions$IpwsExceptionRule(JSONObject json) throws JSONException
	{
		super();
		this.iTypeID = json.optInt("iTypeID");
		this.sTypeInfo = JSONUtils.optStringNotNull(json, "sTypeInfo");
		this.sTCInfo = JSONUtils.optStringNotNull(json, "sTCInfo");
		this.sAddInfo1 = JSONUtils.optStringNotNull(json, "sAddInfo1");
		this.sInfo = JSONUtils.optStringNotNull(json, "sInfo");
		this.sDelay = JSONUtils.optStringNotNull(json, "sDelay");
		this.sSectionText = JSONUtils.optStringNotNull(json, "sSectionText");
		{
			// Each block turns one JSON array into an immutable list in array order; its locals
			// are scoped so the next block can reuse the names ab and a.
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionStationProvision(a.getJSONObject(i)));
			aoStation = ab.build();
		}
		{
			ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision> ab = new ImmutableList.Builder<IpwsExclusionsExceptions$IpwsExclusionStationProvision>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "aoNADStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(new IpwsExclusionsExceptions$IpwsExclusionStationProvision(a.getJSONObject(i)));
			aoNADStation = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asDiversionStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asDiversionStation = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asNoStopStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asNoStopStation = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asStopStation");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asStopStation = ab.build();
		}
		{
			ImmutableList.Builder<String> ab = new ImmutableList.Builder<String>();
			JSONArray a = JSONUtils.optJSONArraytNotNull(json, "asTrain");
			for (int i = 0; i < a.length(); i++)
				ab.add(a.getString(i));
			asTrain = ab.build();
		}
	}

	/**
	 * Writes sInfo unconditionally. The stream constructor skips it only when its input reports a
	 * version below 162, so the two agree whenever the input reports 162 or above.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(this.iTypeID);
		output.write(this.sTypeInfo);
		output.write(this.sTCInfo);
		output.write(this.sAddInfo1);
		output.write(this.sInfo);
		output.write(this.sDelay);
		output.write(this.sSectionText);
		output.write(this.aoStation, flags);
		output.write(this.aoNADStation, flags);
		output.writeStrings(this.asDiversionStation);
		output.writeStrings(this.asNoStopStation);
		output.writeStrings(this.asStopStation);
		output.writeStrings(this.asTrain);
	}

	/**
	 * Used by the detail records' readImmutableList calls to rebuild each rule in their aoRule
	 * lists.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
    {
		@Override
		public IpwsExclusionsExceptions$IpwsExceptionRule create(ApiDataIO$ApiDataInput inp)
		{
			return new IpwsExclusionsExceptions$IpwsExceptionRule(inp);
		}
    	
    	@Override
		public IpwsExclusionsExceptions$IpwsExceptionRule[] newArray(int size)
		{
			return new IpwsExclusionsExceptions$IpwsExceptionRule[size];
		}
    };
}

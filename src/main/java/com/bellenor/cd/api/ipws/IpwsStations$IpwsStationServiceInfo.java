/*
 * Holds the detail texts for one station service entry: weekdays, times, phone and two comments.
 * All are plain strings, read either from JSON or from ApiDataIO input.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsStations$IpwsStationServiceInfo extends ApiBase$ApiParcelable
{
	public final String sWeekdays;
	public final String sTimes;
	public final String sPhone;
	public final String sTimeComment;
	public final String sSvcComment;

	/**
	 * This constructor declares no JSONException, because it only reads strings through JSONUtils.
	 */
	public IpwsStations$IpwsStationServiceInfo(JSONObject o)
	{
		sWeekdays = JSONUtils.optStringNotNull(o, "sWeekdays");
		sTimes = JSONUtils.optStringNotNull(o, "sTimes");
		sPhone = JSONUtils.optStringNotNull(o, "sPhone");
		sTimeComment = JSONUtils.optStringNotNull(o, "sTimeComment");
		sSvcComment = JSONUtils.optStringNotNull(o, "sSvcComment");
	}

	/**
	 * The field order here is a contract with the input constructor: weekdays, times, phone, time
	 * comment, then service comment. Reordering either side shifts every value into the wrong
	 * field.
	 */
	@Override public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(sWeekdays);
		output.write(sTimes);
		output.write(sPhone);
		output.write(sTimeComment);
		output.write(sSvcComment);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public IpwsStations$IpwsStationServiceInfo create(ApiDataIO$ApiDataInput input) { return new IpwsStations$IpwsStationServiceInfo(input); }
		@Override public IpwsStations$IpwsStationServiceInfo[] newArray(int size) { return new IpwsStations$IpwsStationServiceInfo[size]; }
	};

	public IpwsStations$IpwsStationServiceInfo(ApiDataIO$ApiDataInput input)
	{
		sWeekdays = input.readString();
		sTimes = input.readString();
		sPhone = input.readString();
		sTimeComment = input.readString();
		sSvcComment = input.readString();
	}
}

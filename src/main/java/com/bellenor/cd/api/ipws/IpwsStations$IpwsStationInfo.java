/*
 * Unpacks the full detail reply for one station from a single JSON object. It reads the shared
 * IpwsCommon$IpwsStationInfo1 part, then flags, region, check-in text, the trace and IDS string
 * lists, two lists of IpwsStations$IpwsStationService, the IDS table names with their error text,
 * and a map URL. Every field is final and set once, here in the constructor.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsStationInfo
{
	public final IpwsCommon$IpwsStationInfo1 info;
	public final int iFlags;
	public final String sRegion;
	public final String sCheckin;
	public final ImmutableList asTrace;
	public final ImmutableList asIDS;
	public final ImmutableList aoService;
	public final ImmutableList aoAccessibility;
	public final ImmutableList asIdsTables;
	public final String sIdsTablesError;
	public final String sMapUrl;

	public IpwsStations$IpwsStationInfo(JSONObject o) throws JSONException
	{
		// The common station fields are parsed from the top-level object itself, not from a nested
		// member, so both views read keys from the same object.
		info = new IpwsCommon$IpwsStationInfo1(o);
		// optInt yields 0 when "iFlags" is missing or cannot be read as a number.
		iFlags = o.optInt("iFlags");
		sRegion = JSONUtils.optStringNotNull(o, "sRegion");
		sCheckin = JSONUtils.optStringNotNull(o, "sCheckin");

		ImmutableList.Builder<String> b1 = new ImmutableList.Builder<String>();
		JSONArray a1 = JSONUtils.optJSONArraytNotNull(o, "asTrace");
		for (int i = 0; i < a1.length(); i++)
			b1.add(a1.getString(i));
		asTrace = b1.build();

		ImmutableList.Builder<String> b2 = new ImmutableList.Builder<String>();
		JSONArray a2 = JSONUtils.optJSONArraytNotNull(o, "asIDS");
		for (int i = 0; i < a2.length(); i++)
			b2.add(a2.getString(i));
		asIDS = b2.build();

		// Service and accessibility entries share the IpwsStations$IpwsStationService shape. Any
		// element that is not an object makes getJSONObject throw and aborts the whole station
		// parse.
		ImmutableList.Builder<IpwsStations$IpwsStationService> b3 = new ImmutableList.Builder<IpwsStations$IpwsStationService>();
		JSONArray a3 = JSONUtils.optJSONArraytNotNull(o, "aoService");
		for (int i = 0; i < a3.length(); i++)
			b3.add(new IpwsStations$IpwsStationService(a3.getJSONObject(i)));
		aoService = b3.build();

		ImmutableList.Builder<IpwsStations$IpwsStationService> b4 = new ImmutableList.Builder<IpwsStations$IpwsStationService>();
		JSONArray a4 = JSONUtils.optJSONArraytNotNull(o, "aoAccessibility");
		for (int i = 0; i < a4.length(); i++)
			b4.add(new IpwsStations$IpwsStationService(a4.getJSONObject(i)));
		aoAccessibility = b4.build();

		ImmutableList.Builder<String> b5 = new ImmutableList.Builder<String>();
		JSONArray a5 = JSONUtils.optJSONArraytNotNull(o, "asIdsTables");
		for (int i = 0; i < a5.length(); i++)
			b5.add(a5.getString(i));
		asIdsTables = b5.build();
		sIdsTablesError = JSONUtils.optStringNotNull(o, "sIdsTablesError");
		sMapUrl = JSONUtils.optStringNotNull(o, "sMapUrl");
	}
}

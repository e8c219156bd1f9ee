/*
 * Describes one station service with a logo, name, description and a list of
 * IpwsStations$IpwsStationServiceInfo entries, built either from JSON or from ApiDataIO input.
 * save writes the three strings and then the list, and the input constructor reads them back in
 * exactly that order. Changing one side without the other misaligns every later field.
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

public class IpwsStations$IpwsStationService extends ApiBase$ApiParcelable
{
	public final String sLogo;
	public final String sName;
	public final String sDescription;
	public final ImmutableList<IpwsStations$IpwsStationServiceInfo> aoInfo;

	public IpwsStations$IpwsStationService(JSONObject o) throws JSONException
	{
		sLogo = JSONUtils.optStringNotNull(o, "sLogo");
		sName = JSONUtils.optStringNotNull(o, "sName");
		sDescription = JSONUtils.optStringNotNull(o, "sDescription");

		ImmutableList.Builder<IpwsStations$IpwsStationServiceInfo> b = new ImmutableList.Builder<IpwsStations$IpwsStationServiceInfo>();
		// Entries keep the server's order; a non-object element throws JSONException and fails the
		// constructor.
		JSONArray a = JSONUtils.optJSONArraytNotNull(o, "aoInfo");
		for (int i = 0; i < a.length(); i++)
			b.add(new IpwsStations$IpwsStationServiceInfo(a.getJSONObject(i)));
		aoInfo = b.build();
	}

	@Override public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.write(sLogo);
		output.write(sName);
		output.write(sDescription);
		output.write(aoInfo, flags);
	}

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public IpwsStations$IpwsStationService create(ApiDataIO$ApiDataInput input) { return new IpwsStations$IpwsStationService(input); }
		@Override public IpwsStations$IpwsStationService[] newArray(int size) { return new IpwsStations$IpwsStationService[size]; }
	};

	public IpwsStations$IpwsStationService(ApiDataIO$ApiDataInput input)
	{
		sLogo = input.readString();
		sName = input.readString();
		sDescription = input.readString();
		// Rebuilds the list with IpwsStations$IpwsStationServiceInfo.CREATOR, the counterpart of
		// the list write in save.
		aoInfo = input.readImmutableList(IpwsStations$IpwsStationServiceInfo.CREATOR);
	}
}

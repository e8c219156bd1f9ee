/*
 * Carries the region and service name lists, built either from a JSON reply or from ApiDataIO
 * input, and writes itself back out through save. save and the input constructor must handle
 * asRegions first and asServices second, because the stream holds no keys. CREATOR is the entry
 * point that rebuilds an instance from input.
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

public class IpwsStations$IpwsRegionsAndServices extends ApiBase$ApiParcelable
{
	public final ImmutableList<String> asRegions;
	public final ImmutableList<String> asServices;

	public IpwsStations$IpwsRegionsAndServices(JSONObject o) throws JSONException
	{
		ImmutableList.Builder<String> b1 = new ImmutableList.Builder<String>();
		// Elements are read in index order, so both lists keep the server's order, duplicates
		// included.
		JSONArray a1 = JSONUtils.optJSONArraytNotNull(o, "asRegions");
		for (int i = 0; i < a1.length(); i++)
			b1.add(a1.getString(i));
		asRegions = b1.build();

		ImmutableList.Builder<String> b2 = new ImmutableList.Builder<String>();
		JSONArray a2 = JSONUtils.optJSONArraytNotNull(o, "asServices");
		for (int i = 0; i < a2.length(); i++)
			b2.add(a2.getString(i));
		asServices = b2.build();
	}

	@Override public void save(ApiDataIO$ApiDataOutput output, int flags)
	{
		output.writeStrings(asRegions);
		output.writeStrings(asServices);
	}

	/**
	 * Readers of ApiDataIO streams use this to rebuild instances; newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public IpwsStations$IpwsRegionsAndServices create(ApiDataIO$ApiDataInput input) { return new IpwsStations$IpwsRegionsAndServices(input); }
		@Override public IpwsStations$IpwsRegionsAndServices[] newArray(int size) { return new IpwsStations$IpwsRegionsAndServices[size]; }
	};

	public IpwsStations$IpwsRegionsAndServices(ApiDataIO$ApiDataInput input)
	{
		asRegions = input.readStrings();
		asServices = input.readStrings();
	}
}

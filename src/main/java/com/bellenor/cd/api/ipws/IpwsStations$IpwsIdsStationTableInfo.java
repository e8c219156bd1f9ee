/*
 * Holds the parsed reply for one IDS station table: the list of trains and an error text, both
 * read from one JSON object.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsIdsStationTableInfo
{
	public final ImmutableList<IpwsStations$IpwsTableTrain> aoIdsTableItems;
	public final String sIdsTableError;

	public IpwsStations$IpwsIdsStationTableInfo(JSONObject o) throws JSONException
	{
		ImmutableList.Builder<IpwsStations$IpwsTableTrain> b1 = new ImmutableList.Builder<IpwsStations$IpwsTableTrain>();
		// Each element goes through getJSONObject, so a single entry that is not an object throws
		// JSONException and the whole parse fails.
		JSONArray a1 = JSONUtils.optJSONArraytNotNull(o, "aoIdsTableItems");
		for (int i = 0; i < a1.length(); i++)
			b1.add(new IpwsStations$IpwsTableTrain(a1.getJSONObject(i)));
		aoIdsTableItems = b1.build();

		sIdsTableError = JSONUtils.optStringNotNull(o, "sIdsTableError");
	}
}

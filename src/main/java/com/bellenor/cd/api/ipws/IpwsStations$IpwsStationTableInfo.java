/*
 * Parses a station board reply into its combined id, the departure flag and the list of
 * IpwsStations$IpwsTableTrain entries.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsStationTableInfo
{
	public final String sCombID;
	public final boolean bIsDep;
	public final ImmutableList<IpwsStations$IpwsTableTrain> aoTrains;

	public IpwsStations$IpwsStationTableInfo(JSONObject o) throws JSONException
	{
		sCombID = JSONUtils.optStringNotNull(o, "sCombID");
		bIsDep = o.optBoolean("bIsDep");

		ImmutableList.Builder<IpwsStations$IpwsTableTrain> b1 = new ImmutableList.Builder<IpwsStations$IpwsTableTrain>();
		JSONArray a1 = JSONUtils.optJSONArraytNotNull(o, "aoTrains");
		for (int i = 0; i < a1.length(); i++)
		{
			// optJSONObject returns null for a non-object element, so such entries are skipped
			// rather than failing the parse; e.g. [ {..}, 5, {..} ] yields two trains.
			JSONObject os = a1.optJSONObject(i);
			if (os != null)
				b1.add(new IpwsStations$IpwsTableTrain(os));
		}
		aoTrains = b1.build();
	}

	public ImmutableList<IpwsStations$IpwsTableTrain> getAoTrains() { return aoTrains; }
}

/*
 * Extends the shared train data of IpwsTrains$IpwsTrainInfo with board fields: owner abbreviation,
 * a date and time, train positions, destination, direction names, stand, track, IDS line, an info
 * number and the bInfoInDirection flag. The superclass reads its own fields from the same JSON
 * object before this constructor adds the rest.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsStations$IpwsTableTrain extends IpwsTrains$IpwsTrainInfo
{
	public final String sOwnerAbbr;
	public final DateTime dtDateTime;
	public final ImmutableList aoTrainPos;
	public final String sDestination;
	public final ImmutableList asDirection;
	public final String sStand;
	public final String sTrack;
	public final String sIDSLine;
	public final int iTableTrainInfo;
	public final boolean bInfoInDirection; // zda informace o zpozdeni a poloze vlaku platna i ve smeru jizdy, nejen v miste zastaveni

	public IpwsStations$IpwsTableTrain(JSONObject o) throws JSONException
	{
		super(o);
		sOwnerAbbr = JSONUtils.optStringNotNull(o, "sOwnerAbbr");
		// The date arrives as a string and is converted by IpwsUtils.convertJSONToDateTime, so
		// what a missing value becomes depends on that converter.
		dtDateTime =  IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtDateTime"));

		ImmutableList.Builder<IpwsCommon$IpwsTrainPos> b1 = new ImmutableList.Builder<IpwsCommon$IpwsTrainPos>();
		// Each position entry becomes an IpwsCommon$IpwsTrainPos, in server order; a non-object
		// entry throws and aborts the parse of this train.
		JSONArray a1 = JSONUtils.optJSONArraytNotNull(o, "aoTrainPos");
		for (int i = 0; i < a1.length(); i++)
			b1.add(new IpwsCommon$IpwsTrainPos(a1.getJSONObject(i)));
		aoTrainPos = b1.build();

		sDestination = JSONUtils.optStringNotNull(o, "sDestination");

		ImmutableList.Builder<String> b2 = new ImmutableList.Builder<String>();
		JSONArray a2 = JSONUtils.optJSONArraytNotNull(o, "asDirection");
		for (int i = 0; i < a2.length(); i++)
			b2.add(a2.getString(i));
		asDirection = b2.build();

		sStand = JSONUtils.optStringNotNull(o, "sStand");
		sTrack = JSONUtils.optStringNotNull(o, "sTrack");
		sIDSLine = JSONUtils.optStringNotNull(o, "sIDSLine");
		// optInt and optBoolean give 0 and false when their key is absent.
		iTableTrainInfo = o.optInt("iTableTrainInfo");
		bInfoInDirection = o.optBoolean("bInfoInDirection");
	}
}

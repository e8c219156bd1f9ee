/*
 * Holds one stop of a train's route, read from a JSON object: station key and name, arrival and
 * departure times, fixed codes, stand, optional weather, a ticket city ID and flags.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsTrains$IpwsTrainRouteInfo {
	public final long iKey;
	public final boolean bStationInfo;
	public final String sStationName;
	/**
	 * The minimum UTC DateTime when the stop has no arrival time.
	 */
	public final DateTime dtArrTime;
	public final DateTime dtDepTime;
	public final BaseClasses$FixedCodeString sFixedCodes;
	public final String sStand;
	public final IpwsTrains$IpwsWeatherInfo oWeather;
	public final String sSmsTicketCityId;
	public final int iFlags;
		
	public IpwsTrains$IpwsTrainRouteInfo(JSONObject oParams) {
		this.iKey = oParams.optLong("iKey");
		this.bStationInfo = oParams.optBoolean("bStationInfo");
		this.sStationName = JSONUtils.optStringNotNull(oParams, "sStationName");
		
		final String sArrTime = JSONUtils.optStringNotNull(oParams, "dtArrTime");
		final String sDepTime = JSONUtils.optStringNotNull(oParams, "dtDepTime");
		// An empty or missing time string becomes the minimum UTC DateTime instead of being
		// parsed. A stop without an arrival or a departure still gets a non-null value, and
		// callers can test it against that minimum.
		this.dtArrTime = TextUtils.isEmpty(sArrTime) ? TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC : IpwsUtils.convertJSONToDateTime(sArrTime); 
		this.dtDepTime = TextUtils.isEmpty(sDepTime) ? TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC : IpwsUtils.convertJSONToDateTime(sDepTime);
		
		this.sFixedCodes = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(oParams, "sFixedCodes"), null);
		this.sStand = JSONUtils.optStringNotNull(oParams, "sStand");
		// optJSONObject returns null when the key is missing or is not an object. oWeather then
		// stays null rather than becoming an empty weather record.
		JSONObject oWeather = oParams.optJSONObject("oWeather");
		this.oWeather = (oWeather != null) ? new IpwsTrains$IpwsWeatherInfo(oWeather) : null;
		this.sSmsTicketCityId = JSONUtils.optStringNotNull(oParams, "sSmsTicketCityId");
		this.iFlags = oParams.optInt("iFlags");
	}
}

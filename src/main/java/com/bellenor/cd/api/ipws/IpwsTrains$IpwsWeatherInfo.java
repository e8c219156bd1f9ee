/*
 * Holds the weather details for a route stop: icon and text strings plus an integer temperature.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsTrains$IpwsWeatherInfo {
	public final String sIcon;
	public final String sText;
	public final int iTemp;
	
	public IpwsTrains$IpwsWeatherInfo(JSONObject oParams) {
		this.sIcon = JSONUtils.optStringNotNull(oParams, "sIcon");
		this.sText = JSONUtils.optStringNotNull(oParams, "sText");
		// A missing temperature reads as 0.
		this.iTemp = oParams.optInt("iTemp");
	}
}

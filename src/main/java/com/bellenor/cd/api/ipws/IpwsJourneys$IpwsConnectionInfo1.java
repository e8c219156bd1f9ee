/*
 * Holds one connection as listed in a search result page, parsed only from server JSON and with no
 * stream form. Missing numbers become 0, and each train becomes a lighter train record that keeps
 * only the base fields and two station code strings. Unlike the detailed connection, its price is
 * just the basic offer, and nothing here touches the price cache.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionInfo1 {
		public final int iID;
		public final ImmutableList<IpwsJourneys$IpwsConnectionTrainInfo1> aoTrains;
		public final String sDistance;
		public final String sTimeLength;
		public final int iFlags;
		public final int iDelayColor;
		public final String sDelay;
		public final int iOperationalFlags;
		public final IpwsBuyProcess$IpwsBasicPriceOffer oPriceOffer;
		public final int iOccupancyLevel;
		
		public IpwsJourneys$IpwsConnectionInfo1(JSONObject jObj) throws JSONException {
			this.iID = jObj.optInt("iID");
			ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo1> aoTrainsBuilder = new ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo1>();
			JSONArray aoTrainsJa = JSONUtils.optJSONArraytNotNull(jObj, "aoTrains");
			// Trains keep the server's order, and a non-object element throws JSONException.
			for (int i = 0; i < aoTrainsJa.length(); i++) aoTrainsBuilder.add(new IpwsJourneys$IpwsConnectionTrainInfo1(aoTrainsJa.getJSONObject(i)));
			this.aoTrains = aoTrainsBuilder.build();
			this.sDistance = JSONUtils.optStringNotNull(jObj, "sDistance");
			this.sTimeLength = JSONUtils.optStringNotNull(jObj, "sTimeLength");
			this.iFlags = jObj.optInt("iFlags");
			this.iDelayColor = jObj.optInt("iDelayColor");
			this.sDelay = JSONUtils.optStringNotNull(jObj, "sDelay");
			this.iOperationalFlags = jObj.optInt("iOperationalFlags");
			this.oPriceOffer = new IpwsBuyProcess$IpwsBasicPriceOffer(JSONUtils.optJSONObjectNotNull(jObj, "oPriceOffer"));
			this.iOccupancyLevel = jObj.optInt("iOccupancyLevel");
		}
	}

/*
 * Holds the reply of the description-based requests: a handle read from iHandle, which defaults to
 * 0, and the detailed connection. The connection's constructor receives the description, the
 * request and the cached offer, and uses them to reuse or cache the price.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsMapConnectionAuxDescResult {
		public final int iHandle;
		public final IpwsJourneys$IpwsConnectionInfo oConnInfo;
		
		public IpwsJourneys$IpwsMapConnectionAuxDescResult(JSONObject jObj, String sConnDesc, IpwsBuyProcess$IpwsPriceRequest requestForPriceCache, IpwsBuyProcess$IpwsPriceOffer precachedProcessObj) throws JSONException {
			this.iHandle = jObj.optInt("iHandle");
			this.oConnInfo = new IpwsJourneys$IpwsConnectionInfo(JSONUtils.optJSONObjectNotNull(jObj, "oConnInfo"), sConnDesc, requestForPriceCache, precachedProcessObj);
		}
		
	}

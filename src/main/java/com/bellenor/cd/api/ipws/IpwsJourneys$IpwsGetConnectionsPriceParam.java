/*
 * Request for the GetConnectionsPrice call, which asks for the prices of several connections of
 * one search in a single call. It always sends the price request, without checking the cache
 * first. The offers in the reply are stored in the price cache one by one. Offers are matched to
 * descriptions by their position in the reply array.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsGetConnectionsPriceParam extends IpwsCommon$IpwsParamSession {
		public final int iHandle;
		public final ImmutableList<Integer> aiConnID;
		public final IpwsBuyProcess$IpwsPriceRequest oPriceRequest;
		public final boolean bStopIfAgeError;
		public final ImmutableList<String> asConnDesc;

		public IpwsJourneys$IpwsGetConnectionsPriceParam(int iHandle, ImmutableList<Integer> aiConnID, IpwsBuyProcess$IpwsPriceRequest oPriceRequest, boolean bStopIfAgeError, ImmutableList<String> asConnDesc) {
			super(3);
			this.iHandle = iHandle;
			this.aiConnID = aiConnID;
			this.oPriceRequest = oPriceRequest;
			this.bStopIfAgeError = bStopIfAgeError;
			this.asConnDesc = asConnDesc;
		}

		@Override
		protected String getSubPath() {
			return "GetConnectionsPrice";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) throws JSONException {
			content.put("iHandle", iHandle);
			JSONArray aiConnIDJa = new JSONArray();
			for (Integer tmp : aiConnID) aiConnIDJa.put(tmp);
			content.put("aiConnID", aiConnIDJa);
			content.put("oPriceRequest", oPriceRequest.createJSON());
			content.put("bStopIfAgeError", bStopIfAgeError);
			return content;
		}

		@Override
		protected ImmutableList<IpwsBuyProcess$IpwsPriceOffer> parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			// An empty or absent array yields an empty list and caches nothing.
			JSONArray aoOffers = JSONUtils.optJSONArraytNotNull(jObj, "d");
			ImmutableList.Builder<IpwsBuyProcess$IpwsPriceOffer> res = ImmutableList.builder();
			for (int i = 0; i < aoOffers.length(); i++) {
				IpwsBuyProcess$IpwsPriceOffer offer = new IpwsBuyProcess$IpwsPriceOffer(aoOffers.getJSONObject(i));
				res.add(offer);
				// The i-th offer is cached under the i-th description. asConnDesc needs at least
				// as many entries as the reply has offers, or get throws IndexOutOfBoundsException
				// before the list is returned.
				IpwsPriceCache.getInstance().putFreshPriceOffer(asConnDesc.get(i), oPriceRequest, offer);
			}
			return res.build();
		}

	}

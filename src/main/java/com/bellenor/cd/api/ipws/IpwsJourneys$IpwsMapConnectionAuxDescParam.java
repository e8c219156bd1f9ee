/*
 * Request for the MapConnectionAuxDesc call, which resolves a connection description into a handle
 * and a detailed connection. The price request is optional. With none, no cache lookup happens,
 * nothing is sent for pricing, and the resulting offer is not cached. With one, the cache
 * handshake is the same as for the other detail requests.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsMapConnectionAuxDescParam extends IpwsCommon$IpwsParamSession {
		public final String sDesc;
		public final IpwsBuyProcess$IpwsPriceRequest oPriceRequest;

		
		public IpwsJourneys$IpwsMapConnectionAuxDescParam(int iAppVersionCodeOverride, String sDesc, IpwsBuyProcess$IpwsPriceRequest oPriceRequest) {
			super(iAppVersionCodeOverride);
			this.sDesc = sDesc;
			this.oPriceRequest = oPriceRequest;
		}
		
		@Override
		protected String getSubPath() {
			return "MapConnectionAuxDesc";
		}


		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) throws JSONException {
			content.put("sDesc", sDesc);
			// A null request skips the lookup, so offer stays null; the else branch then sends
			// nothing for pricing either.
			IpwsBuyProcess$IpwsPriceOffer offer = oPriceRequest == null ? null : IpwsPriceCache.getInstance().tryGetPriceOffer(sDesc, oPriceRequest);
			if (offer != null) {
				task.putProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sDesc, offer);
			}
			else {
				if (oPriceRequest != null) content.put("oPriceRequest", oPriceRequest.createJSON());
			}
			return content;
		}

		@Override
		protected IpwsJourneys$IpwsMapConnectionAuxDescResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			return new IpwsJourneys$IpwsMapConnectionAuxDescResult(JSONUtils.optJSONObjectNotNull(jObj, "d"), sDesc, oPriceRequest, (IpwsBuyProcess$IpwsPriceOffer)task.getProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sDesc));
		}
	}

/*
 * Request for the EditConnection call, sent within a session, asking the server to change one
 * train of an existing connection. The connection is given by its description, together with route
 * points and search parameters. Before sending, it checks the shared price cache: a hit is stored
 * on the task and the price request is left out, while a miss sends the price request. The reply
 * parser then hands any cached offer to the result, so the connection's price is either reused or
 * freshly parsed and cached.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsEditConnectionParam extends IpwsCommon$IpwsParamSession {
		public final String sDesc;
		public final int iTrainIndex;
		public final boolean bNext;
		
		public final IpwsCommon$IpwsGlobalListItemInfo oFrom;
		public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia;
		public final ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoChange;
		public final IpwsCommon$IpwsGlobalListItemInfo oTo;
		public final IpwsJourneys$IpwsSearchConnectionParamsInfo oConnParms;
		public final IpwsBuyProcess$IpwsPriceRequest oPriceRequest;
		
		public IpwsJourneys$IpwsEditConnectionParam(int iAppVersionCodeOverride, String sDesc, int iTrainIndex, boolean bNext, IpwsCommon$IpwsGlobalListItemInfo oFrom,
				ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoVia, ImmutableList<IpwsCommon$IpwsGlobalListItemInfo> aoChange, IpwsCommon$IpwsGlobalListItemInfo oTo, IpwsJourneys$IpwsSearchConnectionParamsInfo oConnParms,
				IpwsBuyProcess$IpwsPriceRequest oPriceRequest) {
			super(iAppVersionCodeOverride);
			this.sDesc = sDesc;
			this.iTrainIndex = iTrainIndex;
			this.bNext = bNext;
			this.oFrom = oFrom;
			this.aoVia = aoVia;
			this.aoChange = aoChange;
			this.oTo = oTo;
			this.oConnParms = oConnParms;
			this.oPriceRequest = oPriceRequest;
		}

		@Override
		protected String getSubPath() {
			return "EditConnection";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) throws JSONException {
			content.put("sDesc", sDesc);
			content.put("iTrainIndex", iTrainIndex);
			content.put("bNext", bNext);
			// oFrom, oTo, oConnParms, aoVia and aoChange are all dereferenced while the body is
			// built, so none of them may be null.
			content.put("oFrom", oFrom.createJSON());
			JSONArray aoViaJa = new JSONArray();
			for (IpwsCommon$IpwsGlobalListItemInfo tmp : aoVia) aoViaJa.put(tmp.createJSON());
			content.put("aoVia", aoViaJa);
			JSONArray aoChangeJa = new JSONArray();
			for (IpwsCommon$IpwsGlobalListItemInfo tmp : aoChange) aoChangeJa.put(tmp.createJSON());
			content.put("aoChange", aoChangeJa);
			content.put("oTo", oTo.createJSON());
			content.put("oConnParms", oConnParms.createJSON());
			
			// On a cache miss oPriceRequest is serialized into the body, so it must not be null.
			IpwsBuyProcess$IpwsPriceOffer offer = IpwsPriceCache.getInstance().tryGetPriceOffer(sDesc, oPriceRequest);
			if (offer != null) task.putProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sDesc, offer);
			else content.put("oPriceRequest", oPriceRequest.createJSON());

			return content;
		}

		@Override
		protected IpwsJourneys$IpwsMapConnectionAuxDescResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			// The offer is read back under the same key used when building the body; it is null
			// when the cache lookup missed.
			return new IpwsJourneys$IpwsMapConnectionAuxDescResult(JSONUtils.optJSONObjectNotNull(jObj, "d"), sDesc, oPriceRequest, (IpwsBuyProcess$IpwsPriceOffer)task.getProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sDesc));
		}
	}

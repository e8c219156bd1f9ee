/*
 * Request for the GetConnection call, which fetches the full detail of one connection by search
 * handle and connection ID. It uses the same price cache handshake as the edit request. A cached
 * offer is parked on the task under the description key and the price request is left out;
 * otherwise the request is sent and the reply's offer is cached by the connection info
 * constructor.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsGetConnectionParam extends IpwsCommon$IpwsParamSession {
		public final int iHandle;
		public final int iConnID;
		public final IpwsBuyProcess$IpwsPriceRequest oPriceRequest;
		public final String sConnDesc;

		public IpwsJourneys$IpwsGetConnectionParam(int iAppVersionCodeOverride, int iHandle, int iConnID, IpwsBuyProcess$IpwsPriceRequest oPriceRequest, String sConnDesc) {
			super(iAppVersionCodeOverride);
			this.iHandle = iHandle;
			this.iConnID = iConnID;
			this.oPriceRequest = oPriceRequest;
			this.sConnDesc = sConnDesc;
		}
		
		@Override
		public String getSubPath() {
			return "GetConnection";
		}

		@Override
		@SneakyThrows
		public JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject content) {
			// A zero handle or ID is rejected before anything is sent; the exception is logged
			// through the context and then thrown to the caller.
			if (this.iHandle == 0 || this.iConnID == 0) {
				IllegalArgumentException ex = new IllegalArgumentException("IpwsGetConnectionParam: Handle and connId must not be zero!");
				context.logExceptionToCrashlytics(ex);
				throw ex;
			}
			
			content.put("iHandle", this.iHandle);
			content.put("iConnID", this.iConnID);
			
			IpwsBuyProcess$IpwsPriceOffer offer = IpwsPriceCache.getInstance().tryGetPriceOffer(sConnDesc, oPriceRequest);
			if (offer != null) task.putProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sConnDesc, offer);
			else content.put("oPriceRequest", oPriceRequest.createJSON());

			return content;
		}

		@Override
		protected IpwsJourneys$IpwsConnectionInfo parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject jObj) throws JSONException {
			// The offer stored on the task is passed on, or null if none was stored, which makes
			// the connection info parse and cache a fresh offer.
			return new IpwsJourneys$IpwsConnectionInfo(JSONUtils.optJSONObjectNotNull(jObj, "d"), sConnDesc, oPriceRequest, (IpwsBuyProcess$IpwsPriceOffer)task.getProcessObj(BUNDLE_PRICE_OFFER_PREFIX + sConnDesc));
		}
	}

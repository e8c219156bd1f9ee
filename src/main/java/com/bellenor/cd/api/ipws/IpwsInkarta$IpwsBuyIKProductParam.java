/*
 * Builds the session request sent to the "BuyIKProduct" path. The chosen product, an optional
 * railway ticket parameter and a price go into the POST body, and the "d" member of the response
 * is wrapped in an IpwsBuyProcess$IpwsIdentityData.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONException;
import org.json.JSONObject;

	public class IpwsInkarta$IpwsBuyIKProductParam extends IpwsCommon$IpwsParamSession {
		public final IpwsInkarta$IpwsIKSelectedProduct oSelectedProduct;
		public final IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam;
		public final int iPriceHal;

		public IpwsInkarta$IpwsBuyIKProductParam(IpwsInkarta$IpwsIKSelectedProduct oSelectedProduct, IpwsInkarta$IpwsIKRailwayTicketParam oRailwayTicketParam, int iPriceHal) {
			super(3);
			this.oSelectedProduct = oSelectedProduct;
			this.oRailwayTicketParam = oRailwayTicketParam;
			this.iPriceHal = iPriceHal;
		}

		@Override
		protected String getSubPath() {
			return "BuyIKProduct";
		}

		@Override
		protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oPostBody) throws JSONException {
			oPostBody.put("oSelectedProduct", oSelectedProduct.createJSON());
			// oRailwayTicketParam may be null. Putting a null value into an org.json object
			// removes the key, so the member is then left out of the body rather than sent as JSON
			// null. oSelectedProduct on the line above has no such check and must be set.
			oPostBody.put("oRailwayTicketParam", oRailwayTicketParam != null ? oRailwayTicketParam.createJSON() : null);
			oPostBody.put("iPriceHal", iPriceHal);			
			
			return oPostBody;
		}

		@Override
		protected Object parseResultJson(IpwsCommon$IIpwsContext oCtx, TaskInterfaces$ITask task, JSONObject oResultJson) throws JSONException {
			return new IpwsBuyProcess$IpwsIdentityData(oResultJson.optJSONObject("d"));
		}
	}

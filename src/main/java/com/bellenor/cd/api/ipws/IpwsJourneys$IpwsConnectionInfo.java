/*
 * Holds one fully detailed connection, built either from a server JSON reply or from the app's
 * binary data stream, and writes itself back to that stream. The JSON constructor turns each array
 * into an immutable list, using defaults when keys are absent, and then resolves the price offer.
 * An offer passed in from an earlier cache lookup is reused, with only its basic part replaced
 * from the reply. Otherwise the full offer is parsed and, when a source request is given, stored
 * in the shared price cache under the connection description. The stream constructor and save must
 * keep the same field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionInfo extends ApiBase$ApiParcelable {
		public final int iID;
		public final ImmutableList<IpwsJourneys$IpwsConnectionTrainInfo> aoTrains;
		public final String sDistance;
		public final String sTimeLength;
		public final ImmutableList<String> asRemarks;
		public final ImmutableList<IpwsCommon$IpwsExceptionExclusionData> aoExceptionExclusion;
		public final int iFlags;
		public final IpwsBuyProcess$IpwsPriceOffer oPriceOffer;
		
		/**
		 * sConnDesc and sourceRequest together form the price cache key. precachedProcessObj is
		 * the offer the request object found in the cache before sending, or null when the lookup
		 * missed.
		 */
		public IpwsJourneys$IpwsConnectionInfo(JSONObject jObj, String sConnDesc, IpwsBuyProcess$IpwsPriceRequest sourceRequest, IpwsBuyProcess$IpwsPriceOffer precachedProcessObj) throws JSONException {
			this.iID = jObj.optInt("iID");
			ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo> aoTrainsBuilder = new ImmutableList.Builder<IpwsJourneys$IpwsConnectionTrainInfo>();
			JSONArray aoTrainsJa = JSONUtils.optJSONArraytNotNull(jObj, "aoTrains");
			// getJSONObject throws JSONException if an element is not an object, so one malformed
			// train aborts the whole parse.
			for (int i = 0; i < aoTrainsJa.length(); i++) aoTrainsBuilder.add(new IpwsJourneys$IpwsConnectionTrainInfo(aoTrainsJa.getJSONObject(i)));
			this.aoTrains = aoTrainsBuilder.build();
			this.sDistance = JSONUtils.optStringNotNull(jObj, "sDistance");
			this.sTimeLength = JSONUtils.optStringNotNull(jObj, "sTimeLength");
			ImmutableList.Builder<String> asRemarksBuilder = new ImmutableList.Builder<String>();
			JSONArray asRemarksJa = JSONUtils.optJSONArraytNotNull(jObj, "asRemarks");
			for (int i = 0; i < asRemarksJa.length(); i++) asRemarksBuilder.add(asRemarksJa.getString(i));
			this.asRemarks = asRemarksBuilder.build();
			ImmutableList.Builder<IpwsCommon$IpwsExceptionExclusionData> aoExceptionExclusionBuilder = new ImmutableList.Builder<IpwsCommon$IpwsExceptionExclusionData>();
			JSONArray aoExceptionExclusionJa = JSONUtils.optJSONArraytNotNull(jObj, "aoExceptionExclusion");
			for (int i = 0; i < aoExceptionExclusionJa.length(); i++) aoExceptionExclusionBuilder.add(new IpwsCommon$IpwsExceptionExclusionData(aoExceptionExclusionJa.getJSONObject(i)));
			this.aoExceptionExclusion = aoExceptionExclusionBuilder.build();
			this.iFlags = jObj.optInt("iFlags");
			// A cached offer means the request left out oPriceRequest, so only the basic price
			// part is taken from this reply; cloning keeps the cached offer's remaining detail and
			// swaps in the new basic info.
			if (precachedProcessObj != null) {
				this.oPriceOffer = precachedProcessObj.cloneWithNewBasicInfo(new IpwsBuyProcess$IpwsBasicPriceOffer(JSONUtils.optJSONObjectNotNull(jObj, "oPriceOffer")));
			}
			else {
				this.oPriceOffer = new IpwsBuyProcess$IpwsPriceOffer(JSONUtils.optJSONObjectNotNull(jObj, "oPriceOffer"));
				// Without a source request there is no complete cache key, so the freshly parsed
				// offer is not cached.
				if (sourceRequest != null) { // optional
					IpwsPriceCache.getInstance().putFreshPriceOffer(sConnDesc, sourceRequest, this.oPriceOffer);
				}
			}
		}
		
		/**
		 * Reads fields in exactly the order save writes them; reordering or adding a field means
		 * changing both together.
		 */
		public IpwsJourneys$IpwsConnectionInfo(ApiDataIO$ApiDataInput in) {
			this.iID = in.readInt();
			this.aoTrains = in.readImmutableList(IpwsJourneys$IpwsConnectionTrainInfo.CREATOR);
			this.sDistance = in.readString();
			this.sTimeLength = in.readString();
			this.asRemarks = in.readStrings();
			this.aoExceptionExclusion = in.readImmutableList(IpwsCommon$IpwsExceptionExclusionData.CREATOR);
			this.iFlags = in.readInt();
			this.oPriceOffer = (IpwsBuyProcess$IpwsPriceOffer) in.readObject(IpwsBuyProcess$IpwsPriceOffer.CREATOR);
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int flags) {
			out.write(iID);
			out.write(aoTrains, flags);
			out.write(sDistance);
			out.write(sTimeLength);
			out.writeStrings(asRemarks);
			out.write(aoExceptionExclusion, flags);
			out.write(iFlags);
			out.write(oPriceOffer, flags);
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
			@Override
			public IpwsJourneys$IpwsConnectionInfo create(ApiDataIO$ApiDataInput in) {
				return new IpwsJourneys$IpwsConnectionInfo(in);
			}
			
			@Override
			public IpwsJourneys$IpwsConnectionInfo[] newArray(int length) {
				return new IpwsJourneys$IpwsConnectionInfo[length];
			}
		};
	}

/*
 * Bundles a booking request with its pickup suggestion, its return place and its settings, any of
 * which may be absent. In JSON a part is parsed only when its key is present; otherwise it stays
 * null. On the stream each part goes through writeOpt and readOptObject, in the order request,
 * rental, return rental, settings, so null parts survive a round trip.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeService extends ApiBase$ApiParcelable {
		public final IpwsCdBike$IpwsCdBikeRequest oRequest;
		public final IpwsCdBike$IpwsCdBikeRentalSuggestion oRental;
		public final IpwsCdBike$IpwsCdBikeRental oReturnRental;
		public final IpwsCdBike$IpwsCdBikeRentalSettings oSettings;
		
		public IpwsCdBike$IpwsCdBikeService(JSONObject o) throws JSONException {
			// o.has is checked first, so a missing key yields a null field rather than a parsed
			// part, and callers must check each field for null.
			this.oRequest = o.has("oRequest") ? new IpwsCdBike$IpwsCdBikeRequest(JSONUtils.optJSONObjectNotNull(o, "oRequest")) : null;
			this.oRental = o.has("oRental") ? new IpwsCdBike$IpwsCdBikeRentalSuggestion(JSONUtils.optJSONObjectNotNull(o, "oRental")) : null;
			this.oReturnRental = o.has("oReturnRental") ? new IpwsCdBike$IpwsCdBikeRental(JSONUtils.optJSONObjectNotNull(o, "oReturnRental")) : null;
			this.oSettings = o.has("oSettings") ? new IpwsCdBike$IpwsCdBikeRentalSettings(JSONUtils.optJSONObjectNotNull(o, "oSettings")) : null;
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeService> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeService>() {
			public IpwsCdBike$IpwsCdBikeService create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeService(in); }
			public IpwsCdBike$IpwsCdBikeService[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeService[size]; }
		};
		public IpwsCdBike$IpwsCdBikeService(ApiDataIO$ApiDataInput in) {
			this.oRequest = in.readOptObject(IpwsCdBike$IpwsCdBikeRequest.CREATOR);
			this.oRental = in.readOptObject(IpwsCdBike$IpwsCdBikeRentalSuggestion.CREATOR);
			this.oReturnRental = in.readOptObject(IpwsCdBike$IpwsCdBikeRental.CREATOR);
			this.oSettings = in.readOptObject(IpwsCdBike$IpwsCdBikeRentalSettings.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.writeOpt(oRequest, iFlags);
			out.writeOpt(oRental, iFlags);
			out.writeOpt(oReturnRental, iFlags);
			out.writeOpt(oSettings, iFlags);
		}
	}

/*
 * Holds the full answer to a place query: a list of pickup suggestions plus one settings object
 * shared by all of them, read from JSON or from the stream. That settings object is the type the
 * rental place scheduling methods take as their limits.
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

public class IpwsCdBike$IpwsCdBikeRentalSuggestions extends ApiBase$ApiParcelable {
		public final ImmutableList<IpwsCdBike$IpwsCdBikeRentalSuggestion> aoSuggestions;
		public final IpwsCdBike$IpwsCdBikeRentalSettings oSettings;
		
		public IpwsCdBike$IpwsCdBikeRentalSuggestions(JSONObject o) throws JSONException {
			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalSuggestion> lb1 = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalSuggestion>();
			JSONArray aoSuggestions = JSONUtils.optJSONArraytNotNull(o, "aoSuggestions");
			// A non-object entry makes getJSONObject throw JSONException and aborts the parse.
			for (int i = 0; i < aoSuggestions.length(); i++) lb1.add(new IpwsCdBike$IpwsCdBikeRentalSuggestion(aoSuggestions.getJSONObject(i)));			
			this.aoSuggestions = lb1.build();
			
			this.oSettings = new IpwsCdBike$IpwsCdBikeRentalSettings(JSONUtils.optJSONObjectNotNull(o, "oSettings"));
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSuggestions> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSuggestions>() {
			public IpwsCdBike$IpwsCdBikeRentalSuggestions create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRentalSuggestions(in); }
			public IpwsCdBike$IpwsCdBikeRentalSuggestions[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRentalSuggestions[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRentalSuggestions(ApiDataIO$ApiDataInput in) {
			this.aoSuggestions = in.readImmutableList(IpwsCdBike$IpwsCdBikeRentalSuggestion.CREATOR);
			this.oSettings = in.readObject(IpwsCdBike$IpwsCdBikeRentalSettings.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			// The list is written first and the settings second, the order the stream constructor
			// reads them.
			out.write(aoSuggestions, iFlags);
			out.write(oSettings, iFlags);
		}
	}

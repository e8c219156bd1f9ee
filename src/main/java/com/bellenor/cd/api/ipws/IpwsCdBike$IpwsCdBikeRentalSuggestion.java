/*
 * Pairs a pickup place with the places where the rental may be returned, parsed from JSON or
 * restored from the stream. isReturnablePlaceIdPossible checks a chosen return place id against
 * that pair. Both parts are full rental places, so each carries its own opening hours rules.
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

public class IpwsCdBike$IpwsCdBikeRentalSuggestion extends ApiBase$ApiParcelable {
		public final IpwsCdBike$IpwsCdBikeRental oPlace;
		public final ImmutableList<IpwsCdBike$IpwsCdBikeRental> aoReturnablePlaces;
		
		public IpwsCdBike$IpwsCdBikeRentalSuggestion(JSONObject o) throws JSONException {
			this.oPlace = new IpwsCdBike$IpwsCdBikeRental(JSONUtils.optJSONObjectNotNull(o, "oPlace"));

			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRental> lb = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRental>();
			JSONArray aoReturnablePlaces = JSONUtils.optJSONArraytNotNull(o, "aoReturnablePlaces");
			// A non-object entry makes getJSONObject throw JSONException, which aborts the whole
			// suggestion.
			for (int i = 0; i < aoReturnablePlaces.length(); i++) lb.add(new IpwsCdBike$IpwsCdBikeRental(aoReturnablePlaces.getJSONObject(i)));			
			this.aoReturnablePlaces = lb.build();
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSuggestion> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalSuggestion>() {
			public IpwsCdBike$IpwsCdBikeRentalSuggestion create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRentalSuggestion(in); }
			public IpwsCdBike$IpwsCdBikeRentalSuggestion[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRentalSuggestion[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRentalSuggestion(ApiDataIO$ApiDataInput in) {
			this.oPlace = in.readObject(IpwsCdBike$IpwsCdBikeRental.CREATOR);
			this.aoReturnablePlaces = in.readImmutableList(IpwsCdBike$IpwsCdBikeRental.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			// The pickup place is written as a required object and read back with readObject,
			// followed by the list in the same order.
			out.write(oPlace, iFlags);
			out.write(aoReturnablePlaces, iFlags);
		}
		
		public boolean isReturnablePlaceIdPossible(int iReturnablePlaceId) {
			// An empty list means the item must go back to the pickup place, so only oPlace's own
			// id is accepted.
			if (aoReturnablePlaces.isEmpty())
				return oPlace.iId == iReturnablePlaceId;
			
			// With a non-empty list only listed ids pass, and the pickup place is not added on its
			// own. For a list of 4 and 7, id 7 gives true, while pickup id 2 gives false unless it
			// is listed.
			for (IpwsCdBike$IpwsCdBikeRental oCdBikeRental : aoReturnablePlaces)
				if (oCdBikeRental.iId == iReturnablePlaceId)
					return true;
			
			return false;
		}
	}

/*
 * Pairs a place with an integer distance, which AcGetNearbyPlacesParam sets in meters, or to -1
 * when no distance could be measured. The place is stored with its name and then the distance as
 * an int, and the stream constructor reads them back in that order.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CmnAutocomplete$AcPlaceWtDistance extends ApiBase$ApiParcelable {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcPlaceWtDistance> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcPlaceWtDistance>() {
		public CmnAutocomplete$AcPlaceWtDistance create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcPlaceWtDistance(in); }
		public CmnAutocomplete$AcPlaceWtDistance[] newArray(int size) { return new CmnAutocomplete$AcPlaceWtDistance[size]; }
	};

	private final BaseClasses$IPlace place;
	private final int distance;

	public CmnAutocomplete$AcPlaceWtDistance(BaseClasses$IPlace place, int distance) {
		this.place = place;
		this.distance = distance;
	}

	public CmnAutocomplete$AcPlaceWtDistance(final ApiDataIO$ApiDataInput in) {
		// Older data, with app version code 165 or lower, is refused before anything is read.
		if (in.getDataAppVersionCode() <= 165)
		    throw new ApiBase$ApiIncompatibleDataVersion();

		this.place = in.readParcelableWithName();
		this.distance = in.readInt();
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(place, flags);
		out.write(distance);
	}

	public BaseClasses$IPlace getPlace() { return place; }
	public int getDistance() { return distance; }
}

/*
 * Holds the outcome of a nearby-places request: the base result fields plus, for a valid result
 * only, the list of places with their distances. save writes the list after the base fields only
 * when isValidResult is true, and the stream constructor reads it under the same test. Both sides
 * therefore rely on the validity already restored by the base class. Error results hold null
 * instead of a list.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnAutocomplete$AcGetNearbyPlacesResult extends CmnCommon$Result {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcGetNearbyPlacesResult> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcGetNearbyPlacesResult>() {
		public CmnAutocomplete$AcGetNearbyPlacesResult create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcGetNearbyPlacesResult(in); }
		public CmnAutocomplete$AcGetNearbyPlacesResult[] newArray(int size) { return new CmnAutocomplete$AcGetNearbyPlacesResult[size]; }
	};

	private final ImmutableList<CmnAutocomplete$AcPlaceWtDistance> places;

	public CmnAutocomplete$AcGetNearbyPlacesResult(CmnCommon$ICmnContext context, CmnAutocomplete$AcGetNearbyPlacesParam param, TaskErrors$ITaskError err, boolean isFromCache, long elapsedTimeOfRequestCreation, ImmutableList<CmnAutocomplete$AcPlaceWtDistance> places) {
		super(context, param, err, isFromCache, elapsedTimeOfRequestCreation);
		this.places = places;
	}

	public CmnAutocomplete$AcGetNearbyPlacesResult(final ApiDataIO$ApiDataInput in) {
		super(in);

		// isValidResult is decided by the base fields that super(in) has just read, so it must run
		// after that call.
		if (isValidResult())
			this.places = in.readImmutableList(CmnAutocomplete$AcPlaceWtDistance.CREATOR);
		else
			this.places = null;
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);

		if (isValidResult())
			out.write(places, flags);
	}

	/**
	 * Returns null for an invalid result.
	 */
	public ImmutableList<CmnAutocomplete$AcPlaceWtDistance> getPlaces() { return places; }
}

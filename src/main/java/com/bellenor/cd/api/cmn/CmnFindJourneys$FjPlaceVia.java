/*
 * Pairs a via place with a flag for whether it is a place of interchange. It can be written to and
 * read from a data stream. createId reduces it to an id-only FjPlaceViaId, the form that FjPath
 * stores.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class CmnFindJourneys$FjPlaceVia extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjPlaceVia create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjPlaceVia(in); }
		@Override
		public CmnFindJourneys$FjPlaceVia[] newArray(int size) { return new CmnFindJourneys$FjPlaceVia[size]; }
	};
	
	private final BaseClasses$IPlace place;
	private final boolean isPlaceOfInterchange;
	
	public CmnFindJourneys$FjPlaceVia(BaseClasses$IPlace place, boolean isPlaceOfInterchange) {
		this.place = place;
		this.isPlaceOfInterchange = isPlaceOfInterchange;
	}
	
	/**
	 * Reads the place, then the flag, matching save's order.
	 */
	public CmnFindJourneys$FjPlaceVia(ApiDataIO$ApiDataInput in) {
		this.place = in.readParcelableWithName();
		this.isPlaceOfInterchange = in.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(place, flags);
		out.write(isPlaceOfInterchange);
	}
	
	public BaseClasses$IPlace getPlace() {
		return place;
	}
	
	public boolean getIsPlaceOfInterchange() {
		return isPlaceOfInterchange;
	}
	
	/**
	 * Returns a new object with the same place and the new flag; this one is left unchanged.
	 */
	public CmnFindJourneys$FjPlaceVia cloneWtPlaceOfInterchange(boolean newIsPlaceOfInterchange) {
		return new CmnFindJourneys$FjPlaceVia(place, newIsPlaceOfInterchange);
	}
	
	public CmnFindJourneys$FjPlaceViaId createId() {
		return new CmnFindJourneys$FjPlaceViaId(place.getPlaceId(), isPlaceOfInterchange);
	}
	
	/**
	 * Keeps the source order, so via ids line up with their places; an empty list gives an empty
	 * result.
	 */
	public static ImmutableList<CmnFindJourneys$FjPlaceViaId> createIds(List<CmnFindJourneys$FjPlaceVia> src) {
		ImmutableList.Builder<CmnFindJourneys$FjPlaceViaId> res = ImmutableList.builder();
		for (CmnFindJourneys$FjPlaceVia p : src) res.add(p.createId());
		return res.build();
	}
}

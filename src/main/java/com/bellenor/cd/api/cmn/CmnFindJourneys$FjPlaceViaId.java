/*
 * Id-only form of a via place plus its interchange flag. Two instances are equal when their place
 * ids and flags match; it is used inside FjPath's via list.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

public class CmnFindJourneys$FjPlaceViaId extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjPlaceViaId create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjPlaceViaId(in); }
		@Override
		public CmnFindJourneys$FjPlaceViaId[] newArray(int size) { return new CmnFindJourneys$FjPlaceViaId[size]; }
	};
	
	private final BaseClasses$IPlaceId place;
	private final boolean isPlaceOfInterchange;
	
	public CmnFindJourneys$FjPlaceViaId(BaseClasses$IPlaceId place, boolean isPlaceOfInterchange) {
		this.place = place;
		this.isPlaceOfInterchange = isPlaceOfInterchange;
	}
	
	/**
	 * Reads the place id, then the flag, matching save's order.
	 */
	public CmnFindJourneys$FjPlaceViaId(ApiDataIO$ApiDataInput in) {
		this.place = in.readParcelableWithName();
		this.isPlaceOfInterchange = in.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(place, flags);
		out.write(isPlaceOfInterchange);
	}
	
	public BaseClasses$IPlaceId getPlace() {
		return place;
	}
	
	public boolean getIsPlaceOfInterchange() {
		return isPlaceOfInterchange;
	}
	
	@Override
	public int hashCode() {
		// Computed on every call, unlike FjPath's cached hash. For example, it is (17*29 +
		// placeHash)*29 + 1 when the flag is set.
		int hash = 17;
		hash = hash*29 + EqualsUtils.hashCodeCheckNull(place);
		return hash*29 + (isPlaceOfInterchange ? 1 : 0);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CmnFindJourneys$FjPlaceViaId)) return false;
		
		CmnFindJourneys$FjPlaceViaId other = (CmnFindJourneys$FjPlaceViaId)obj;
		// A null place equals only another null place; both fields must match.
		return EqualsUtils.equalsCheckNull(place, other.place) && isPlaceOfInterchange == other.isPlaceOfInterchange;
	}

}

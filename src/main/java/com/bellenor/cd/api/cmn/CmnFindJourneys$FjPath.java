/*
 * Identifies a search route by its origin place id, its ordered via-place ids and its destination
 * place id. It can be stored in a data stream and used as a hash or equality key. The hash is
 * computed once and kept in a cache field.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlaceId;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

public class CmnFindJourneys$FjPath extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjPath create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjPath(in); }
		@Override
		public CmnFindJourneys$FjPath[] newArray(int size) { return new CmnFindJourneys$FjPath[size]; }
	};
	
	public final BaseClasses$IPlaceId placeFrom;
	public final ImmutableList<CmnFindJourneys$FjPlaceViaId> placesVia;
	public final BaseClasses$IPlaceId placeTo;
	
	/**
	 * Cached hash; the sentinel HASHCODE_INVALID means it has not been computed yet.
	 */
	private int _hash = EqualsUtils.HASHCODE_INVALID;
	
	/**
	 * Takes a raw ImmutableList, so the element type is not checked when the path is built.
	 */
	public CmnFindJourneys$FjPath(BaseClasses$IPlaceId placeFrom, ImmutableList placesVia, BaseClasses$IPlaceId placeTo) {
		this.placeFrom = placeFrom;
		this.placesVia = placesVia;
		this.placeTo = placeTo;
	}
	
	/**
	 * Reads the three fields in the same order that save writes them.
	 */
	public CmnFindJourneys$FjPath(ApiDataIO$ApiDataInput in) {
		placeFrom = in.readParcelableWithName();
		placesVia = in.readImmutableListWithNames();
		placeTo = in.readParcelableWithName();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(placeFrom, flags);
		out.writeWithNames(placesVia, flags);
		out.writeWithName(placeTo, flags);
	}
	
	@Override
	public int hashCode() {
        // Safe to compute once because all three fields are final.
        if (_hash == EqualsUtils.HASHCODE_INVALID) {
            int hash = 17;
            hash = hash*29 + EqualsUtils.hashCodeCheckNull(placeFrom);
            hash = hash*29 + EqualsUtils.itemsHashCode(placesVia);
            hash = hash*29 + EqualsUtils.hashCodeCheckNull(placeTo);
            // A computed hash equal to the sentinel is swapped for the replacement value, so it is
            // not recomputed on every call.
            _hash = hash == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : hash;
        }
        return _hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CmnFindJourneys$FjPath)) return false;

		CmnFindJourneys$FjPath other = (CmnFindJourneys$FjPath)obj;
		
		// Via places are compared item by item, so the same places in a different order make paths
		// unequal.
		return EqualsUtils.equalsCheckNull(placeFrom, other.placeFrom) && EqualsUtils.itemsEqual(placesVia, other.placesVia) && EqualsUtils.equalsCheckNull(placeTo, other.placeTo);
	}
}

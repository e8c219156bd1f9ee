/*
 * Serializable id of a group poi made of the poi id and its category type flags, saved and read as
 * two ints in that order. Equality and hashing use both fields, so the same poi id with different
 * flags gives different ids.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.cd.api.base.BaseClasses$IPlaceIdWithId;
import com.bellenor.cd.api.base.BaseClasses$PlaceIdType;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

public class CppPlaces$CppGroupPoiId extends ApiBase$ApiParcelable implements BaseClasses$IPlaceIdWithId {
    /**
     * Rebuilds instances from input through the reading constructor.
     */
    public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
        public CppPlaces$CppGroupPoiId create(ApiDataIO$ApiDataInput in) {
            return new CppPlaces$CppGroupPoiId(in);
        }

        public CppPlaces$CppGroupPoiId[] newArray(int size) {
            return new CppPlaces$CppGroupPoiId[size];
        }
    };

    private final int poiId;
    private final int poiCatTypeFlags;

    public CppPlaces$CppGroupPoiId(int poiId, int poiCatTypeFlags) {
        this.poiId = poiId;
        this.poiCatTypeFlags = poiCatTypeFlags;
    }

    /**
     * Reads in the order save writes: poi id first, then type flags.
     */
    public CppPlaces$CppGroupPoiId(ApiDataIO$ApiDataInput in) {
        this.poiId = in.readInt();
        this.poiCatTypeFlags = in.readInt();
    }

    @Override
    public void save(ApiDataIO$ApiDataOutput out, int flags) {
        out.write(poiId);
        out.write(poiCatTypeFlags);
    }

    public int getPoiId() {
        return poiId;
    }

    public int getPoiCatTypeFlags() {
        return poiCatTypeFlags;
    }


    @Override
    public int hashCode() {
        // Example: poiId 5 and flags 1 give 17*29+5 = 498, then 498*29+1 = 14443.
        int hash = 17;
        hash = 29 * hash + this.poiId;
        hash = 29 * hash + this.poiCatTypeFlags;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (!(obj instanceof CppPlaces$CppGroupPoiId))
            return false;

        CppPlaces$CppGroupPoiId other = (CppPlaces$CppGroupPoiId)obj;

        return poiId == other.poiId
                && poiCatTypeFlags == other.poiCatTypeFlags;
    }

    @Override
    public BaseClasses$PlaceIdType getType() {
        return BaseClasses$PlaceIdType.GROUP_POI_ID;
    }

    /**
     * Flag 1 is checked first, so flags 0x21 give category 3.
     */
    @Override
    public int getCategory() {
        // type flag 1 -> category 3, type flag 0x20 -> category 2, otherwise category 1
        return (poiCatTypeFlags & 1) != 0
                ? 3
                : ((poiCatTypeFlags & 0x20) != 0
                        ? 2
                        : 1
                  );
    }

    @Override
    public long getId() {
        // Widened through getPoiIdLong, the same way CppGroupPoi.getStopId produces its long ids.
        return CppPlaces$CppGroupPoi.getPoiIdLong(poiId);
    }
}

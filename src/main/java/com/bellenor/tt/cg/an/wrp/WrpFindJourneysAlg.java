/*
 * Native bindings for finding journeys. Place handles come from WrpFjPlace.WrpGroupPoi.create, and
 * place lists from WrpFjPlaceList.create. A parameter handle built by WrpFjParams.create, which
 * takes a WrpFjParamsTt handle, goes with an algorithm handle from create(ttPtr) into
 * findJourneysPtr. That call returns a WrpFjResult handle, which gives an error code,
 * getJourneyPathWtErrorInd, the previous and next usable start time offsets, and journeys by
 * index. Each WrpFjJourney lists section handles by index, and WrpTripSection.getTripSectionCPtr
 * turns a section handle into a trip section handle.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpFindJourneysAlg {
    public static native long create(long ttPtr);
    public static native void dispose(long wrpFindJourneysAlgPtr);

    public static native long findJourneysPtr(long wrpFindJourneysAlgPtr, long wrpFjParamsPtr);

    public abstract static class WrpFjResult {
        public static native int getFjJourneysCount(long wrpFjResultPtr);
        public static native long getFjJourneyAtCPtr(long wrpFjResultPtr, int index);
        public static native int getFjErrorCode(long wrpFjResultPtr);
        public static native int getJourneyPathWtErrorInd(long wrpFjResultPtr);
        public static native void dispose(long wrpFjResultPtr);
        public static native int getPrevUsableJourneysStartTimeOffset(long wrpFjResultPtr);
        public static native int getNextUsableJourneysStartTimeOffset(long wrpFjResultPtr);
    }

    public abstract static class WrpFjParamsTt {
        public static native long create(long ttCPtr, int[] poiCatWhiteList, int poiCatWhiteListCount);
        public static native void dispose(long wrpFjParamsTtPtr);
    }

    public abstract static class WrpFjParams {
        /**
         * Each long array comes with its own count argument, while fromDateIntRepDays,
         * journeysCount and wheelchairLiftStartDelay pass through as plain ints.
         */
        public static native long create(long fromPlacePtrs[], int fromPlacePtrsCount, int fromDateIntRepDays, int journeysCount,
                                         boolean includeUnknownFlexTransfers, long[] viaPlacePtrs, int viaPlacePtrsCount, long vehicleCatWhiteListCPtr,
                                         long ptrFjParamsTt, int wheelchairLiftStartDelay);
        public static native void dispose(long FjParmsPtr);
    }

    public abstract static class WrpFjAlgParams {
        public static native long create(int[] poiCatWhiteList, int poiCatWhiteListCount);
    }

    public abstract static class WrpFjPlaceList {
        /**
         * count is the number of handles taken from wrpFjPlaceDataPtr, and sortedFromPlaces is a
         * flag passed through with them.
         */
        public static native long create(long[] wrpFjPlaceDataPtr, int count, boolean sortedFromPlaces);
        public static native void dispose(long wrpFjPlacePtr);
    }

    public abstract static class WrpFjPlace {
        public static native void dispose(long wrpFjPlacePtr);

        public abstract static class WrpGroupPoi {
            public static native long create(long wrpGroupPtr);
        }
    }

    public abstract static class WrpFjJourney {
        public static native long getFjJourneySectionAtCPtr(long wrpFjJourneyPtr, int index);

        public static native int getFjJourneySectionsCount(long wrpFjJourneyPtr);

        public static native int getTimeSpan32(long wrpFjJourneyPtr);

        public static native int getDistance(long wrpFjJourneyPtr);
    }

    public abstract static class WrpFjJourneySection {
        public static native int getFjJourneySectionType(long wrpFjJourneySectionPtr);

        public static native int getTimeSpan32(long wrpFjJourneySectionPtr);

        public abstract static class WrpTripSection {
            public static native long getTripSectionCPtr(long genericJourneySectionPtr);
        }
    }

}

/*
 * Native bindings for finding departures. An algorithm handle from create(ptrTt) and a parameter
 * handle from WrpFdParams.create go into findDeparturesPtr, which returns a WrpFdResult handle.
 * That result is checked with getFdErrorCode and walked with getFdTripsCount and getFdTripAtCPtr.
 * Each WrpFdTrip gives a base date, stop indices and a trip handle. Place handles for WrpFdParams
 * come from WrpFdPlace.WrpGroupPoi.create, and the algorithm, parameter, place and result types
 * each declare their own dispose.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpFindDeparturesAlg {
    public static native long create(long ptrTt);
    public static native void dispose(long ptrFdAlg);
    public static native long findDeparturesPtr(long ptrFdAlg, long ptrFdParams);

    public abstract static class WrpFdParams {
        /**
         * viaFdPlacesCount is the count for viaFdPlacePtrs; reverse, noinvalid and
         * flexibleTransfers are plain flags passed straight to the native side.
         */
        public static native long create(long fromFdPlaceCPtr, long toFdPlaceCPtr, int dateTime, boolean reverse, boolean noinvalid, long[] viaFdPlacePtrs, int viaFdPlacesCount, long vehicleCatWhiteListCPtr, int countOfTrips, boolean flexibleTransfers);
        public static native void dispose(long ptrFdParams);
    }

    public abstract static class WrpFdParamsTt {
        public static native long create(int[] poiCatIds, int poiCatIdsCount);
        public static native void dispose(long ptrFdParamsTt);
    }

    public abstract static class WrpFdPlace {
        public static native void dispose(long ptrFdPlace);

        public abstract static class WrpGroupPoi {
            public static native long create(long groupCPtr);
        }
    }

    public abstract static class WrpFdResult {
        public static native void dispose(long ptrFdResult);
        public static native int getFdErrorCode(long ptrFdResult);
        public static native int getFdTripsCount(long ptrFdResult);
        public static native long getFdTripAtCPtr(long ptrFdResult, int index);
    }

    public abstract static class WrpFdTrip {
        public static native int getBaseDate(long ptrFdTrip);
        public static native int getTripStopIndex(long ptrFdTrip);
        public static native int getDirTripStopIndex(long ptrFdTrip);
        public static native long getTripCPtr(long ptrFdTrip);

        public abstract static class WrpVia {
            public static native int getLength(long ptrVia);
            public static native int getTripStopIndex(long ptrVia, int index);
        }
    }
}

/*
 * Native bindings for autocomplete. getAcSuggestionsPtr takes a tt handle, a parameter handle and
 * a group handle from WrpAutoCompleteGroup.create, and returns a suggestion list handle.
 * WrpAcSuggestionList reads that list by count and index, and WrpAcSuggestion reaches each
 * suggestion's place handle.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpAutoComplete {
    /**
     * poiCatIdWhiteListCount goes with poiCatIdWhiteList as its count, and poiCatIdsTooLong is a
     * holder the native call writes back into.
     */
    public static native long getAcSuggestionsPtr(long ttPtr, long acParamsPtr, long acPlacesGroupPtr, boolean createAcData, int range, int[] poiCatIdWhiteList, int poiCatIdWhiteListCount, boolean addVehicleSuggestions, int countryIds, int langIndex, Utility$JniBoolean poiCatIdsTooLong);
    public static native void dispose(long wrpAcSuggestionListptr);

    public abstract static class WrpAcSuggestionList {
        public static native int getSuggestionsCount(long wrpAcSuggestionListptr);
        public static native long getSuggestionAtCPtr(long wrpAcSuggestionListptr, int index);
        public static native void dispose(long wrpAcSuggestionListprt);
    }

    public abstract static class WrpAcSuggestion {
        public static native long getAcPlaceCPtr(long wrpAcSuggestionPtr);
    }

    public abstract static class WrpAutoCompleteGroup {
        /**
         * Each long array is paired with a count argument, and countOfAcdTasks is the count for
         * groupPtrs.
         */
        public static native long create(long ptrTt, int[] poiIndexsBlackList, int poiIndexsBlackListCount, long[] placePtrs, int countOfPlaces, long[] fdPlacePtrs, int countOfFdPlaces, long[] groupPtrs, int countOfAcdTasks, long[] stopPlacePtrs, int countOfStopPlaces, int tripIndex, int fromStopIndex);

    }
}

/*
 * Native Va autocomplete: createForCD builds a data handle from a tt handle. getSuggestionsPtr
 * returns a list handle for WrpVaSuggestionList and writes poiCatIdsTooLong.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpVehAutoComplete$WrpVaAutoComplete {
    public static native long createForCD(long ttPtr);
    public static native void dispose(long vaDataPtr);
    public static native long getSuggestionsPtr(long vaDataPtr, long ttPtr, int limit, boolean requireTrips, int[] poiCatIdWhiteList, int poiCatIdWhiteListCount, int langIndex, Utility$JniBoolean poiCatIdsTooLong);
}

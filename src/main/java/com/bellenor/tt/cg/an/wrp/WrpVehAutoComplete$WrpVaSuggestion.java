/*
 * Native readers for one Va suggestion handle: its tt index and type, and through WrpTrip its trip
 * index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpVehAutoComplete$WrpVaSuggestion {
    public static native int getTtInd(long vaSuggestionPtr);
    public static native int getVaSuggestionType(long vaSuggestionPtr);

    public abstract static class WrpTrip {
        public static native int getTripInd(long vaSuggestionPtr);
    }
}

/*
 * Native access to a Va suggestion list: its count, the suggestion handle at an index, and
 * dispose.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpVehAutoComplete$WrpVaSuggestionList {
    public static native int getSuggestionsCount(long vaSuggListPtr);
    public static native long getSuggestionAtCPtr(long vaSuggListPtr, int index);
    public static native void dispose(long vaSuggListPtr);
}

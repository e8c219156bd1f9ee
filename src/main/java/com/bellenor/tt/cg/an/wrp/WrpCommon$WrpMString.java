/*
 * MString handle calls: getStringInLangCS returns a string handle for one langIndex.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpMString {
    public static native void dispose(long ptr);
    public static native long getStringInLangCS(long ptr, int langIndex);
}

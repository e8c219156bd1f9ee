/*
 * Native accessors for a trip section handle: its in and out trip stop indices, its base date and
 * a trip handle.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpTripSection {
    public static native int getInTripStopIndex(long tripSectionPtr);
    public static native int getOutTripStopIndex(long tripSectionPtr);
    public static native int getBaseDate(long tripSectionPtr);
    public static native long getTripCPtr(long tripSectionPtr);
}

/*
 * Native accessors giving a trip handle's TtComp handle and trip index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpTrip {
    public static native void dispose(long tripPtr);
    public static native long getTtCompCPtr(long tripPtr);
    public static native int getTripIndex(long tripPtr);
}

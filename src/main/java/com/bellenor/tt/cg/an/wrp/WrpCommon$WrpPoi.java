/*
 * Native accessors that read a Poi handle's TtBase handle, category index and Poi index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpPoi {
    public static native void dispose(long ptr);
    public static native long getTtBaseCPtr(long poiPtr);
    public static native int getPoiCatIndex(long poiPtr);
    public static native int getPoiIndex(long poiPtr);
}

/*
 * Native accessors for a GroupPoi handle. WrpGroupPoiGroup builds one from a tt handle and either
 * a group index or a stop id, and getPoisCount and getPoiAtCPtr walk its Pois by index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpGroupPoi {
    public static native void dispose(long ptr);
    public static native int getPoisCount(long groupPoiPtr);
    public static native long getPoiAtCPtr(long groupPoiPtr, int index);

    public abstract static class WrpGroupPoiGroup {
        public static native long create(long ptrTt, int groupIndex);
        public static native long createFromStopId(long ptrTt, int stopId);
    }

}

/*
 * Location handles: WrpLocPoint.create builds a point from E6 latitude and longitude ints, the
 * getters read them back, and dispose ends use.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpLocation {
    public static native void dispose(long ptr);

    public abstract static class WrpLocPoint {
        public static native long create(int latE6, int lonE6);
        public static native int getLatE6(long wrpLocationPtr);
        public static native int getLonE6(long wrpLocationPtr);
    }
}

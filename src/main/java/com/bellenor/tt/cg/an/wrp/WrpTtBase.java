/*
 * Native bindings for a TtBase handle, which create builds from a cdulTtDef handle and a
 * cdulTtComp handle. Every nested reader takes that handle as its first argument. WrpPoiCats reads
 * type flags, and WrpPois reads ids, location handles, name string handles and flags. WrpStops
 * maps a stop index to its id and Poi indices, and findIndById maps back from an id.
 * WrpVehicleCats lists vehicle categories by index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpTtBase {
	public static native long create(long cdulTtDefPtr, long cdulTtCompPtr);
	public static native void dispose(long ttBasePtr);
	
	public abstract static class WrpPoiCats {
		public static native int getTypeFlags(long ttBasePtr, int catIndex);
		
		public abstract static class WrpPois {
			public static native int getId(long ttBasePtr, int catIndex, int poiIndex);
			public static native long getLocationPtr(long ttBasePtr, int catIndex, int poiIndex);
			public static native long generateFullNameS(long ttBasePtr, int catIndex, int poiIndex, int langIndex);
			public static native long generateDescNameS(long ttBasePtr, int catIndex, int poiIndex, int langIndex);
			public static native boolean getPoiFlag(long ttBasePtr, int catIndex, int poiIndex, int flagId);
		}	
	}
	
	public abstract static class WrpStops { 
		public static native int getId(long ttBasePtr, int index);
		public static native int getPoiInd(long ttBasePtr, int index);
		public static native int getPoiCatInd(long ttBasePtr, int index);
		public static native int findIndById(long ttBasePtr, int stopId);
	}
	
	public abstract static class WrpVehicleCats {
	    public static native int getLength(long ttBasePtr);
        public static native int getId(long ttBasePtr, int catInd);
	    public static native long getNameByTagS(long ttBasePtr, int catInd, int tag, int langInd);
	    public static native int getOrderKey(long ttBasePtr, int catInd);
	}
	
	
}

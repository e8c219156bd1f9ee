/*
 * Native group bindings: create builds a group handle from Poi handles and their count.
 * tryFindFirstPoiByMask returns a boolean and writes a Poi index, a category index and a group
 * index into three JniInt holders.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpGroups$WrpGroupBase {	
	public static native long create(long ttDefCPtr, long[] poiPtrs, int count);  // return CPtr 
	public static native void dispose(long groupPtr);
	public static native boolean tryFindFirstPoiByMask(long groupPtr, long ttCPtr, int excludedPoiCatTypes, Utility$JniInt result_poiInd, Utility$JniInt result_poiCatInd, Utility$JniInt result_groupInd);

}

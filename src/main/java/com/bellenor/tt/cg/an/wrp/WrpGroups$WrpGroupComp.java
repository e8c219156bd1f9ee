/*
 * Native trip group bindings: create builds a group handle from trip handles. findTrip writes a
 * trip handle into a JniLong holder, and an index, base date and flags into JniInt holders.
 * findTransferBetweenStops writes a time and flags for two trips' stops.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpGroups$WrpGroupComp {
	public static native long create(long ttCompPtr, long[] tripPtrs, int count);  // return CPtr
	public static native void dispose(long groupCompPtr);
	public static native void findTrip(long groupCompPtr, long ttCPtr, int tripInd, int stopInd, int inOutTimeE32, int baseDate, int flags, int toStopInd, int options, Utility$JniLong resultTripPtr, Utility$JniInt resultInd, Utility$JniInt resultBaseDate, Utility$JniInt resultFlags);	
	public static native void findTransferBetweenStops(long groupCompPtr, int inTripInd, int outTripInd, int inStopIndex, int outStopIndex, Utility$JniInt result_time32, Utility$JniInt result_flags);	
}

/*
 * Native bindings for a TtComp handle, which create builds from three cdul handles. Every nested
 * reader takes the TtComp handle first, and all but getStopHasAnyTripWithFlag then take a trip
 * index. WrpStops walks a trip's stops by position, giving the stop index, in and out times, base
 * date, and the span or distance between two positions. WrpNotes lists a trip's notes with their
 * flags, text and symbol handles, and validity on a base date.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpTtComp {
	public static native long create(long cdulDataDefPtr, long cdulDataBasePtr, long cdulTtCompPtr);
	public static native void dispose(long ttCompPtr);
	
	public abstract static class WrpTrips {
	    @Deprecated
	    public static native long generateNameS(long ttCompPtr, int tripInd, int tripDate, int toStopInd, int poiCatIndex, boolean fromOrigin, int poiIndex);
	    public static native boolean getTripFlag(long ttCompPtr, int tripInd, int flagId);
	    /**
	     * Unlike the other trip readers, this one is keyed by a stop index rather than a trip
	     * index.
	     */
	    public static native boolean getStopHasAnyTripWithFlag(long ttCompPtr, int stopInd, int flagId);
	
	    public abstract static class WrpStops {
	        public static native int getLength(long ttCompPtr, int tripInd);
	        public static native int getStopIndex(long ttCompPtr, int tripInd, int stopInd);	    
	        public static native int getInTime(long ttCompPtr, int tripInd, int stopInd);
	        public static native int getOutTime(long ttCompPtr, int tripInd, int stopInd);
	        public static native int getTimeSpanBetweenStops(long ttCompPtr, int tripInd, int fromStopInd, int toStopInd);
	        public static native int getDistanceBetweenStops(long ttCompPtr, int tripInd, int fromStopInd, int toStopInd);
	        public static native int getBaseDate(long ttCompPtr, int tripInd, int stopInd, boolean useInTime, int baseDateDefault);    	
	
	        /**
	         * Notes for one stop of a trip, read by noteInd, with getLength giving their count.
	         */
	        public abstract static class WrpNotes {
	        	public static native int getLength(long ttCompPtr, int tripInd, int stopInd);
	            public static native int getTtFontChar(long ttCompPtr, int tripInd, int stopInd, int noteInd);    	
	        }    
	    }
	    
	    public abstract static class WrpNotes {
	    	public static native int getLength(long ttCompPtr, int tripInd);
	        public static native int getFlags(long ttCompPtr, int tripInd, int noteInd);
	        public static native int getTtFontChar(long ttCompPtr, int tripInd, int noteInd);
	        
	        public static native long getTextMs(long ttCompPtr, int tripInd, int noteInd);
	        public static native long getSymbolMs(long ttCompPtr, int tripInd, int noteInd);
	        public static native boolean isValidOn(long ttCompPtr, int tripInd, int noteInd, int baseDate);
	
	        /**
	         * A note has getTripSectionsLength sections, and each tripSectionInd gives a from and
	         * a to trip stop index.
	         */
	        public static native int getTripSectionsLength(long ttCompPtr, int tripInd, int noteInd);
	        public static native int getTripStopFromInd(long ttCompPtr, int tripInd, int noteInd, int tripSectionInd);
	        public static native int getTripStopToInd(long ttCompPtr, int tripInd, int noteInd, int tripSectionInd);
	    } 
	}
}

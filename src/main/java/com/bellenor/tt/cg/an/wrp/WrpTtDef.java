/*
 * Native bindings for a TtDef handle. create takes a data pointer, dataSize and
 * oroDataFormatOverride, and writes ttCatId into a JniInt holder. The getters return format, ids,
 * dates, flags and string handles, and WrpLangs lists abbreviations by index.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpTtDef {
	public static native long create(long dataPtr, int dataSize, int oroDataFormatOverride, Utility$JniInt ttCatId);
	public static native void dispose(long dataDefPtr);
	
	
	public static native int getDataFormatVersion(long dataDefPtr);
	public static native int getTtCatId(long dataDefPtr);
	public static native int getTtType(long dataDefPtr);
	public static native int getVersionDateTime(long dataDefPtr);
	public static native long getNameMs(long dataDefPtr);
	public static native long getIdentS(long dataDefPtr);
	public static native long getIdentGroupS(long dataDefPtr);
	public static native int getFirstDay(long dataBasePtr);
	public static native int getLastDay(long dataBasePtr);
	/**
	 * Size the result array with getHashLength before calling this.
	 */
	public static native void getHash(long dataBasePtr, byte[] result);
	public static native int getHashLength(long dataBasePtr);
	public static native int getFlags(long dataBasePtr);
	
	public abstract static class WrpLangs {
		public static native int getLength(long langDefPtr);
		public static native long getAbbrevS(long langDefPtr, int index);
	}
}

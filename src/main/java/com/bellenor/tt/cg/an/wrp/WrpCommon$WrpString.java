/*
 * Native string handle: create takes UTF-8 bytes and cutLength; read getStringLength first, then
 * pass a byte array to getString.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpCommon$WrpString {
    public static native void dispose(long ptr);
	public static native void getString(long ptr, byte[] result);
	public static native int getStringLength(long ptr);	
	public static native long create(byte[] utf8String, int cutLength);	
}

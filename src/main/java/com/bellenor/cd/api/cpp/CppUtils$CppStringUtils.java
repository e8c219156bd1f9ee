/*
 * Moves strings across the native boundary as UTF-8 bytes. getFromCpp copies exactly the native
 * length into a byte array and decodes it. create encodes a Java string and wraps a new native
 * string whose disposal frees it.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpString;

import java.io.UnsupportedEncodingException;

public abstract class CppUtils$CppStringUtils {
	public static String getFromCpp(long pointer, boolean disposeAfter) {
		
		int length = WrpCommon$WrpString.getStringLength(pointer);
		byte[] bytes = new byte[length];
		WrpCommon$WrpString.getString(pointer, bytes);
		
		String result;
		// Every JVM must support UTF-8, so this catch is not reached in practice.
		try {
			result = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
		if (disposeAfter) {
			WrpCommon$WrpString.dispose(pointer);
		}		
		return result;
	}
	
	public static CppNatObjects$CppNatObj create(String str) {
		byte[] bytes;
		
		try {
			// A null str fails here with a NullPointerException before any native object exists.
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}	
		
		// The returned object owns the native string, and callers free it either through
		// disposer.addP or by calling dispose directly, as CppLogUtils does.
		return CppNatObjects$CppNatObjImpl.createMustDispose(WrpCommon$WrpString.create(bytes, bytes.length), new CppNatObjects$ICppExplDisposable() {
			
			@Override public void dispose(long nativePointer) {
				WrpCommon$WrpString.dispose(nativePointer);
			}
		});
	}
}

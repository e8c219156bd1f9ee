/*
 * Reads one language's text from a native multi-language string and returns null when the native
 * lookup yields a zero pointer. The per-language string is read without being freed, and the
 * multi-string itself is freed only when disposeAfter is true.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpMString;

public abstract class CppUtils$CppMStringUtils {
	public static String getFromCpp(long pointer, int langIndex, boolean disposeAfter) {
		String result;
		
		long cppString = WrpCommon$WrpMString.getStringInLangCS(pointer, langIndex);		
		if (cppString == 0) {
			result = null;
		} else {
			result = CppUtils$CppStringUtils.getFromCpp(cppString, false);
		}
			
	
		if (disposeAfter) {
			WrpCommon$WrpMString.dispose(pointer);
		}		
		return result;
	}
}

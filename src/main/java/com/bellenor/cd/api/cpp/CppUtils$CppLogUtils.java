/*
 * Opens and closes the native log file; the filename is passed as a temporary native string that
 * is freed right after the open call returns.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpUtility;

public abstract class CppUtils$CppLogUtils {
	public static void openLogFile(String filename) {
		CppNatObjects$CppNatObj cppFilename = CppUtils$CppStringUtils.create(filename);
		WrpUtility.openLogFile(cppFilename.getPointer());
		cppFilename.dispose();
	}
	
	public static void closeLogFile() {
		WrpUtility.closeLogFile();
	}
}

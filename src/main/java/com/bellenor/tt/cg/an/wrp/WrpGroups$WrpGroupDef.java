/*
 * Native calls that build a GroupDef handle from Poi handles and end its use.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpGroups$WrpGroupDef {
	public static native long create(long[] poiPtrs, int count);
	public static native void dispose(long groupDefPtr);
}

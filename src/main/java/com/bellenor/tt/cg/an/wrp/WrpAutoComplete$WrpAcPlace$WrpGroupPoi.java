/*
 * Declares one native call that turns a group handle into a GroupPoi handle.
 */
package com.bellenor.tt.cg.an.wrp;

public abstract class WrpAutoComplete$WrpAcPlace$WrpGroupPoi {
    public static native long getGroupPoiCPtr(long wrpGroupPtr);
}

/*
 * Wraps the native group base, built from a native group definition and an ordered list of
 * timetable bases. It keeps each timetable base's Java wrapper keyed by native pointer, so
 * pointers returned from native code can be mapped back to their wrappers.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupBase;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;

public class CppGroups$CppGroupBase extends CppNatObjects$CppNatObj {

    private CppGroups$CppGroupDef groupDef;
    private ImmutableList/*<CppTtBase>*/ ttBases;
    private HashMap/*<Long, CppTtBase>*/ ttBasesByPtrs;


    public static CppGroups$CppGroupBase create(CppGroups$CppGroupDef groupDef, ImmutableList/*<CppTtBase>*/ ttBases) {
        // Pointers are copied in list order and passed with their count to the native create call,
        // which returns the handle stored as this object's pointer.
        long[] ttBaseIds = new long[ttBases.size()];
        for(int i = 0; i < ttBases.size(); i++) {
            ttBaseIds[i] = ((CppTts$CppTtBase)ttBases.get(i)).getPointer();
        }

        long id = WrpGroups$WrpGroupBase.create(groupDef.getPointer(), ttBaseIds,
                ttBaseIds.length);
        return new CppGroups$CppGroupBase(id, groupDef, ttBases);
    }


    private CppGroups$CppGroupBase(long id, CppGroups$CppGroupDef groupDef, ImmutableList/*<CppTtBase>*/ ttBases) {
        super(id);
        this.groupDef = groupDef;
        this.ttBases = ttBases;

        ttBasesByPtrs = new HashMap();
        for(Object item : ttBases) {
            CppTts$CppTtBase ttBase = (CppTts$CppTtBase)item;
            ttBasesByPtrs.put(Long.valueOf(ttBase.getPointer()), ttBase);
        }
    }

    @Override
    protected void doDispose() {
        WrpGroups$WrpGroupBase.dispose(getPointer());

        ttBases = null;
        ttBasesByPtrs = null;
        groupDef = null;
    }

    /**
     * Returns null for a pointer that is not one of this group's timetable bases.
     */
    public CppTts$CppTtBase getTtBaseByPtr(long ptr) {
        return (CppTts$CppTtBase) ttBasesByPtrs.get(Long.valueOf(ptr));
    }
}

/*
 * Wraps the native group definition built from an ordered list of timetable definitions. A map
 * from each definition's native pointer to its Java wrapper is filled at construction.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupDef;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;

public class CppGroups$CppGroupDef extends CppNatObjects$CppNatObj {

    private ImmutableList/*<CppTtDef>*/ ttDefs;
    private HashMap/*<Long, CppTtDef>*/ ttDefsByPtrs;


    public static CppGroups$CppGroupDef create(ImmutableList/*<CppTtDef>*/ ttDefs) {
        // Pointers are passed in list order together with their count; the returned handle becomes
        // this object's pointer.
        long[] ttDefIds = new long[ttDefs.size()];
        for(int i = 0; i < ttDefs.size(); i++) {
            ttDefIds[i] = ((CppTts$CppTtDef)ttDefs.get(i)).getPointer();
        }

        long id = WrpGroups$WrpGroupDef.create(ttDefIds, ttDefIds.length);
        return new CppGroups$CppGroupDef(id, ttDefs);
    }

    private CppGroups$CppGroupDef(long id, ImmutableList/*<CppTtDef>*/ ttDefs) {
        super(id);
        this.ttDefs = ttDefs;

        ttDefsByPtrs = new HashMap();
        for(Object item : ttDefs) {
            CppTts$CppTtDef ttDef = (CppTts$CppTtDef)item;
            ttDefsByPtrs.put(Long.valueOf(ttDef.getPointer()), ttDef);
        }
    }

    @Override
    protected void doDispose() {
        WrpGroups$WrpGroupDef.dispose(getPointer());

        ttDefs = null;
        ttDefsByPtrs = null;
    }
}

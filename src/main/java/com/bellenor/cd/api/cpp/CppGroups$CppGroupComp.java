/*
 * Wraps the native compiled group, built on top of a group base from an ordered list of compiled
 * timetables. Keeps a map from each compiled timetable's native pointer to its Java wrapper so
 * native results can be turned back into wrappers. The group base is only referenced here, not
 * released.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupComp;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Iterator;

public class CppGroups$CppGroupComp extends CppNatObjects$CppNatObj {

    private CppGroups$CppGroupBase groupBase;
    private ImmutableList/*<CppTtComp>*/ ttComps;
    private HashMap/*<Long, CppTtComp>*/ ttCompsByPtrs;


    public static CppGroups$CppGroupComp create(CppGroups$CppGroupBase groupBase, ImmutableList/*<CppTtComp>*/ ttComps) {
        // Native pointers are gathered in list order and passed with their count and the base's
        // pointer to the native create call.
        long[] ttCompIds = new long[ttComps.size()];
        for (int i = 0; i < ttComps.size(); i++) {
            ttCompIds[i] = ((CppTts$CppTtComp)ttComps.get(i)).getPointer();
        }

        long id = WrpGroups$WrpGroupComp.create(groupBase.getPointer(), ttCompIds,
                ttCompIds.length);
        return new CppGroups$CppGroupComp(id, groupBase, ttComps);
    }


    private CppGroups$CppGroupComp(long id, CppGroups$CppGroupBase groupBase, ImmutableList/*<CppTtComp>*/ ttComps) {
        super(id);
        this.groupBase = groupBase;
        this.ttComps = ttComps;
        this.ttCompsByPtrs = new HashMap();
        Iterator iterator = ttComps.iterator();

        while(iterator.hasNext()) {
            CppTts$CppTtComp ttComp = (CppTts$CppTtComp)iterator.next();
            this.ttCompsByPtrs.put(Long.valueOf(ttComp.getPointer()), ttComp);
        }
    }

    @Override
    protected void doDispose() {
        WrpGroups$WrpGroupComp.dispose(this.getPointer());
        this.ttComps = null;
        this.ttCompsByPtrs = null;
        this.groupBase = null;
    }

    /**
     * Returns null when the pointer belongs to no compiled timetable of this group.
     */
    public CppTts$CppTtComp getTtCompByPtr(long ptr) {
        return (CppTts$CppTtComp) ttCompsByPtrs.get(Long.valueOf(ptr));
    }
}

/*
 * Bundles a list of timetables into a group backed by three layers of native objects. The
 * definition layer is built eagerly from each timetable's definition. The base and compiled layers
 * are built on first request from each timetable's base and compiled objects. Each layer depends
 * on the one below: the compiled layer is created from the base layer and is released before it,
 * and the base is released before the definition. Timetables can be looked up by their ident
 * through a map from ident to list position.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.base.CommonClasses$IDisposable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;

public class CppGroups$CppGroup implements CommonClasses$IDisposable {

    private CppGroups$CppGroupDef groupDef;
    private CppGroups$CppGroupBase groupBase;
    private CppGroups$CppGroupComp groupComp;
    private ImmutableList/*<CppTt>*/ tts;
    private ImmutableMap/*<String, Integer>*/ identToInds;


    /**
     * Collects each timetable's definition in list order, so the native group definition sees
     * timetables in the same positions as `tts`.
     */
    public static CppGroups$CppGroup create(ImmutableList/*<CppTt>*/ tts) {
        ImmutableList.Builder/*<CppTtDef>*/ ttDefs = ImmutableList.builder();

        for(Object item : tts) {
            CppTts$CppTt tt = (CppTts$CppTt)item;
            ttDefs.add(tt.getTtDef()) ;
        }

        CppGroups$CppGroupDef groupDef = CppGroups$CppGroupDef.create(ttDefs.build());
        return new CppGroups$CppGroup(tts, groupDef);
    }

    private CppGroups$CppGroup(ImmutableList/*<CppTt>*/ tts, CppGroups$CppGroupDef groupDef) {
        ImmutableList.Builder/*<String>*/ ttIdents = ImmutableList.builder();
        HashMap/*<String, Integer>*/ identToInds = new HashMap();

        // A duplicate ident overwrites its earlier entry, so the last position wins, e.g. idents
        // A, B, A map A to 2. A null ident makes the Guava builder or `ImmutableMap.copyOf` throw
        // `NullPointerException`.
        for(int i = 0, cnt = tts.size(); i < cnt; i++) {
            CppTts$CppTt tt = (CppTts$CppTt)tts.get(i);
            ttIdents.add(tt.getIdent());
            identToInds.put(tt.getIdent(), Integer.valueOf(i));
        }

        this.tts = tts;
        this.identToInds = ImmutableMap.copyOf(identToInds);
        this.groupDef = groupDef;
    }


    public ImmutableList<CppTts$CppTt> getTts() { return tts; }

    // Lazily builds the native group base from the timetables' bases
    public CppGroups$CppGroupBase getGroupBase(CppCommon$CppContextWrp contextWrp) {
        // Cached until `releaseBaseComp` or `dispose` clears it; each timetable's base is
        // requested through the same context wrapper.
        if(groupBase == null) {
            ImmutableList.Builder/*<CppTtBase>*/ ttBases = ImmutableList.builder();
            for(Object item : tts) {
                CppTts$CppTt tt = (CppTts$CppTt)item;
                ttBases.add(tt.getTtBase(contextWrp));
            }

            groupBase = CppGroups$CppGroupBase.create(groupDef, ttBases.build());
        }
        return groupBase;
    }

    public CppGroups$CppGroupComp getGroupComp(CppCommon$CppContextWrp contextWrp) {
        if(groupComp == null) {
            ImmutableList.Builder/*<CppTtComp>*/ ttComps = ImmutableList.builder();
            for(Object item : tts) {
                CppTts$CppTt tt = (CppTts$CppTt)item;
                ttComps.add(tt.getTtComp(contextWrp));
            }

            // Going through `getGroupBase` ensures the base layer exists before the compiled layer
            // is built on it.
            groupComp = CppGroups$CppGroupComp.create(getGroupBase(contextWrp), ttComps.build());
        }
        return groupComp;
    }

    public CppTts$CppTt getTtByIdent(String ttIdent) {return (CppTts$CppTt)tts.get(getTtIndByIdent(ttIdent)); }
    /**
     * An unknown ident makes the map return null, and unboxing it throws `NullPointerException`,
     * so check `containsTtByIdent` first when the ident may be absent.
     */
    public int getTtIndByIdent(String ttIdent) { return (Integer)identToInds.get(ttIdent);}
    public boolean containsTtByIdent(String ttIdent) { return identToInds.containsKey(ttIdent); }

    /**
     * Frees only the compiled layer; the next `getGroupComp` rebuilds it from the still cached
     * base.
     */
    public void releaseComp() {
        if(groupComp != null) {
            groupComp.dispose();
            groupComp = null;
        }
    }

    public void releaseBaseComp() {
        // The compiled layer is released first because it was created on top of the base.
        releaseComp();

        if(groupBase != null) {
            groupBase.dispose();
            groupBase = null;
        }
    }

    public void dispose() {
        // The null check on `groupDef` makes repeated calls do nothing; after the first call `tts`
        // is null, so the lookups and lazy builders can no longer be used.
        if(groupDef != null) {
            releaseBaseComp();

            groupDef.dispose();
            groupDef = null;
            tts = null;
        }
    }
}

/*
 * Identifies a point of interest in a group's timetable by its id, its timetable and its
 * category/poi index pair. Values are built from native lookups by poi id, stop id, stop index or
 * name mask, or from native pointers. Lookups that create native temporaries run inside
 * CppDisposer.runThrows, which releases those temporaries when the lookup ends, even on failure.
 * The instance methods re-read name, description, location and flags from the timetable's native
 * base using the stored indices, and createPlace combines these into a Place. Failures surface as
 * TaskException, thrown without being declared.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.cd.api.base.BaseClasses$Place;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.Utility$JniInt;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpGroupPoi;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpPoi;
import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupBase;
import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupComp;
import com.bellenor.tt.cg.an.wrp.WrpTtBase;

import org.joda.time.Duration;

public class CppPlaces$CppGroupPoi {
    private final int id;
    private final CppTts$CppTt tt;
    private final int poiCatInd;
    private final int poiInd;

    /**
     * Creates a native group-poi lookup in the group's base and wraps it so that disposal calls
     * WrpGroupPoi.dispose. The caller owns the returned handle and must dispose it, directly or
     * through a CppDisposer.
     */
    public static CppNatObjects$CppNatObjImpl createInCpp(final CppCommon$CppContextWrp context, final CppGroups$CppGroup group, final int poiInd) {
        return CppNatObjects$CppNatObjImpl.createMustDispose(WrpCommon$WrpGroupPoi.WrpGroupPoiGroup.create(group.getGroupBase(context).getPointer(), poiInd), new CppNatObjects$ICppExplDisposable() {
            @Override
            public void dispose(long ptr) {
                WrpCommon$WrpGroupPoi.dispose(ptr);
            }
        });
    }

    public static CppPlaces$CppGroupPoi createFromId(final CppCommon$CppContextWrp context, final CppGroups$CppGroup group, final int poiId) {
        return (CppPlaces$CppGroupPoi)CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows() {
            @Override
            public Object using(CppNatObjects$CppDisposer disp) {
                // The lookup is registered with the disposer, so it is released after
                // createFromPtr has read from it. The result keeps only the id, timetable and
                // indices, so it stays valid once the lookup is gone.
                return createFromPtr(context, group, disp.addP(createInCpp(context, group, poiId)));
            }
        });
    }

    /**
     * Resolves the first entry of a native group-poi lookup. The lookup is only read here, so
     * disposing it stays with the caller. A count of zero or less becomes a TaskException.
     */
    public static CppPlaces$CppGroupPoi createFromPtr(CppCommon$CppContextWrp context, CppGroups$CppGroup group, long poiIndsPtr) {
        try {
            if (WrpCommon$WrpGroupPoi.getPoisCount(poiIndsPtr) <= 0)
                throw new TaskErrors$TaskException(CppFuncBase$CppError.createGroupPoiNotFound(context.createDebugInfoErr()));

            long wrpPoiPtr = WrpCommon$WrpGroupPoi.getPoiAtCPtr(poiIndsPtr, 0);
            long ttBasePtr = WrpCommon$WrpPoi.getTtBaseCPtr(wrpPoiPtr);

            // The timetable is found by matching the poi's timetable base pointer against the
            // group's bases.
            CppTts$CppTt tt = group.getGroupBase(context).getTtBaseByPtr(ttBasePtr).getTt();
            return createFromPoiPtr(tt, wrpPoiPtr);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    public static CppPlaces$CppGroupPoi createFromPoiPtr(CppTts$CppTt tt, long poiInd) {
        return createFromPoiPtr(tt, poiInd, false);
    }

    /**
     * Reads the timetable base pointer, category index and poi index from the native poi at
     * poiInd, then looks up the id in that base. With deletePoi set, the native poi is disposed
     * after reading; this works because the result holds no pointer. createFromPtr uses the
     * overload that leaves the poi alone.
     */
    public static CppPlaces$CppGroupPoi createFromPoiPtr(CppTts$CppTt tt, long poiInd, boolean deletePoi) {
        long ttBasePtr = WrpCommon$WrpPoi.getTtBaseCPtr(poiInd);
        int poiCatInd = WrpCommon$WrpPoi.getPoiCatIndex(poiInd);
        int poiInd2 = WrpCommon$WrpPoi.getPoiIndex(poiInd);
        CppPlaces$CppGroupPoi cgp = new CppPlaces$CppGroupPoi(WrpTtBase.WrpPoiCats.WrpPois.getId(ttBasePtr, poiCatInd, poiInd2), tt, poiCatInd, poiInd2);
        if (deletePoi)
            WrpCommon$WrpPoi.dispose(poiInd);

        return cgp;
    }

    /**
     * Builds directly from a known index pair; no native temporaries are created, so no disposer
     * is needed.
     */
    public static CppPlaces$CppGroupPoi createFromInd(CppCommon$CppContextWrp context, CppTts$CppTt tt, int poiCatInd, int poiInd) {
        return new CppPlaces$CppGroupPoi(WrpTtBase.WrpPoiCats.WrpPois.getId(tt.getTtBase(context).getPointer(), poiCatInd, poiInd), tt, poiCatInd, poiInd);
    }


    public static CppPlaces$CppGroupPoi createFromStopId(final CppCommon$CppContextWrp context, final CppGroups$CppGroup group, final int stopId) {
        return (CppPlaces$CppGroupPoi)CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows() {
            @Override
            public Object using(CppNatObjects$CppDisposer disp) {
                // Same flow as createFromId, but the native lookup is created from a stop id.
                long gp = disp.addP(CppNatObjects$CppNatObjImpl.createMustDispose(WrpCommon$WrpGroupPoi.WrpGroupPoiGroup.createFromStopId(group.getGroupBase(context).getPointer(), stopId), new CppNatObjects$ICppExplDisposable() {
                    @Override
                    public void dispose(long ptr) {
                        WrpCommon$WrpGroupPoi.dispose(ptr);
                    }
                }));

                return createFromPtr(context, group, gp);
            }
        });
    }

    public static CppPlaces$CppGroupPoi createFromStopInd(CppCommon$CppContextWrp context, CppTts$CppTt tt, int stopInd) {
        // Maps the stop index to its poi category and poi index in the same timetable base.
        int poiCatInd = WrpTtBase.WrpStops.getPoiCatInd(tt.getTtBase(context).getPointer(), stopInd);
        int poiInd = WrpTtBase.WrpStops.getPoiInd(tt.getTtBase(context).getPointer(), stopInd);
        return new CppPlaces$CppGroupPoi(WrpTtBase.WrpPoiCats.WrpPois.getId(tt.getTtBase(context).getPointer(), poiCatInd, poiInd), tt, poiCatInd, poiInd);
    }

    public static CppPlaces$CppGroupPoi createByMask(CppCommon$CppContextWrp context, final CppGroups$CppGroup group, String str, int hubMinimumType) {
        // The native copy of str is registered with the disposer, so it lives through the search
        // and is freed afterwards. The search fills the three JniInt out values, and the timetable
        // index selects an entry of group.getTts(). A false result becomes a TaskException.
        return CppNatObjects$CppDisposer.runThrows(disp -> {
            try {
                Utility$JniInt ttInd = new Utility$JniInt();
                Utility$JniInt poiCatInd = new Utility$JniInt();
                Utility$JniInt poiInd = new Utility$JniInt();
                if (!WrpGroups$WrpGroupBase.tryFindFirstPoiByMask(group.getGroupBase(context).getPointer(), disp.addP(CppUtils$CppStringUtils.create(str)), hubMinimumType, ttInd, poiCatInd, poiInd))
                    throw new TaskErrors$TaskException(CppFuncBase$CppError.createGroupPoiNotFound(context.createDebugInfoErr()));

                return createFromInd(context, group.getTts().get(ttInd.value), poiCatInd.value, poiInd.value);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        });
    }

    /**
     * Returns the power of ten that leaves a key's two leading digits after division, for keys of
     * three to ten digits; keys up to 99 get 1 and are compared whole. Example: 5412345 passes key
     * > 999999 and gets 100000, and 5412345 / 100000 = 54.
     */
    private static long getStopCzDivider(long key) {
        if (key > 999999999)
            return 100000000;
        else if (key > 99999999)
            return 10000000;
        else if (key > 9999999)
            return 1000000;
        else if (key > 999999)
            return 100000;
        else if (key > 99999)
            return 10000;
        else if (key > 9999)
            return 1000;
        else if (key > 999)
            return 100;
        else if (key > 99)
            return 10;

        return 1;
    }


    public CppPlaces$CppGroupPoi(int id, CppTts$CppTt tt, int poiCatInd, int poiInd) {
        this.id = id;
        this.tt = tt;
        this.poiCatInd = poiCatInd;
        this.poiInd = poiInd;
    }

    public int getId() {
        return id;
    }

    public String getFullName(CppCommon$CppContextWrp context) {
        return CppUtils$CppStringUtils.getFromCpp(WrpTtBase.WrpPoiCats.WrpPois.generateFullNameS(tt.getTtBase(context).getPointer(), poiCatInd, poiInd, tt.getCurrentLangIndex(context.context)), true);
    }

    public String getDesc(CppCommon$CppContextWrp context) {
        return CppUtils$CppStringUtils.getFromCpp(WrpTtBase.WrpPoiCats.WrpPois.generateDescNameS(tt.getTtBase(context).getPointer(), poiCatInd, poiInd, tt.getCurrentLangIndex(context.context)), true);
    }

    public LocPoint getLocPoint(CppCommon$CppContextWrp context) {
        return CppUtils$CppLocationUtils.getLocPointFromCpp(WrpTtBase.WrpPoiCats.WrpPois.getLocationPtr(tt.getTtBase(context).getPointer(), poiCatInd, poiInd), true);
    }

    public int getPoiCatTypeFlags(CppCommon$CppContextWrp context) {
        return WrpTtBase.WrpPoiCats.getTypeFlags(tt.getTtBase(context).getPointer(), poiCatInd);
    }

    public CppPlaces$CppGroupPoiId getGroupPoiId(CppCommon$CppContextWrp context) {
        return new CppPlaces$CppGroupPoiId(id, getPoiCatTypeFlags(context));
    }


    public BaseClasses$Place createPlace(CppCommon$CppContextWrp context) {
        String desc = getDesc(context);
        // With no '|', splInd is -1, so the detail part is the whole description. The prefix
        // branch needs a '|' to be present, since substring(0, -1) throws.
        int splInd = desc.indexOf('|');

        long ttBasePtr = tt.getTtBase(context).getPointer();
        // poi flag 2: description starts with a prefix before '|'; poi flag 1 maps to place flag 1,
        // timetable info flag 0x80000 maps to place flag 2
        return new BaseClasses$Place(getGroupPoiId(context), getFullName(context), getLocPoint(context),
                WrpTtBase.WrpPoiCats.WrpPois.getPoiFlag(ttBasePtr, poiCatInd, poiInd, 2) ? desc.substring(0, splInd) : "", desc.substring(splInd + 1),
                (WrpTtBase.WrpPoiCats.WrpPois.getPoiFlag(ttBasePtr, poiCatInd, poiInd, 1) ? 1 : 0)
                      | (((tt.getInfoFlags() & 0x80000) != 0) ? 2 : 0),
                0);
    }

    public static long getStopId(CppCommon$CppContextWrp context, CppTts$CppTt tt, int stopInd) {
        // The native id is cast to int before getPoiIdLong widens it back, so only its low 32 bits
        // survive, sign-extended.
        long id = WrpTtBase.WrpStops.getId(tt.getTtBase(context).getPointer(), stopInd);
        return getPoiIdLong((int)id);
    }

    public static boolean isStationKeyCz(long id) {
        // Example: 5412345 gives 54 and so true; 5512345 gives 55 and so false.
        return id / getStopCzDivider(id) == 54;
    }


    public static Duration getTransferDurationBetweenStops(CppCommon$CppContextWrp context, CppGroups$CppGroup group, CppTts$CppTt tt1, int stopInd1, CppTts$CppTt tt2, int stopInd2) {
        try {
            // The same stop in the same timetable costs nothing and skips the native search.
            if (tt1 == tt2 && stopInd1 == stopInd2)
                return Duration.ZERO;

            // Timetables reach native code as their positions in group.getTts(). An absent one
            // gives -1 and a TaskException naming the first timetable that is missing.
            int tt1Index = group.getTts().indexOf(tt1);
            int tt2Index = group.getTts().indexOf(tt2);
            if (tt1Index < 0 || tt2Index < 0)
                throw new TaskErrors$TaskException(CppFuncBase$CppError.createTimetableNotFound(context.createDebugInfoErr(),tt1Index < 0 ? tt1.getIdent() : tt2.getIdent()));

            Utility$JniInt secs = new Utility$JniInt();
            Utility$JniInt natChosenTransferInd = new Utility$JniInt();
            WrpGroups$WrpGroupComp.findTransferBetweenStops(group.getGroupComp(context).getPointer(), tt1Index, stopInd1, tt2Index, stopInd2, secs, natChosenTransferInd);
            // Negative native results are clamped, so for example -1 becomes a zero duration.
            return CppUtils$CppDateTimeUtils.getTimeSpan32FromCpp(Math.max(0, secs.value));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * getStopId and CppGroupPoiId.getId both use this, so they widen ids to long the same way.
     */
    public static long getPoiIdLong(int id) {
        return id;
    }

    // Rethrows any throwable (including checked ones) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Looks up a given list of places again, online or offline, and returns an optional place for each
 * one. Online, each place becomes a global list item, and all of them go in a single request whose
 * returned values are rewrapped as places. Offline, each place id is resolved to a group POI in
 * the native data, and the place is rebuilt from it. Lookups that fail leave an empty wrapper, so
 * the offline list has one entry per input place, in input order. The places and the two public
 * execution flags are serialized in a fixed order.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.ipws.IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$ObjImmutableWrp;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

public class CmnAutocomplete$AcTryFindPlacesExtParam extends CmnCommon$Param {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcTryFindPlacesExtParam> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcTryFindPlacesExtParam>() {
		public CmnAutocomplete$AcTryFindPlacesExtParam create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcTryFindPlacesExtParam(in); }
		public CmnAutocomplete$AcTryFindPlacesExtParam[] newArray(int size) { return new CmnAutocomplete$AcTryFindPlacesExtParam[size]; }
	};

	/**
	 * Written with names, so each element keeps its own place type when read back.
	 */
	public final ImmutableList<BaseClasses$IPlace> places;
	public final boolean canExecuteOnline;
	public final boolean canExecuteOffline;

	public CmnAutocomplete$AcTryFindPlacesExtParam(ImmutableList<BaseClasses$IPlace> places, boolean canExecuteOnline, boolean canExecuteOffline) {
		this.places = places;
		this.canExecuteOnline = canExecuteOnline;
		this.canExecuteOffline = canExecuteOffline;
	}

	public CmnAutocomplete$AcTryFindPlacesExtParam(final ApiDataIO$ApiDataInput in) {
		this.places = in.readImmutableListWithNames();
		this.canExecuteOnline = in.readBoolean();
		this.canExecuteOffline = in.readBoolean();
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithNames(places, flags);
		out.write(canExecuteOnline);
		out.write(canExecuteOffline);
	}

	public boolean canExecuteOnline() { return canExecuteOnline; }
	public boolean canExecuteOffline() { return canExecuteOffline; }

	public CmnAutocomplete$AcTryFindPlacesExtResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {
	    // A raw builder; each place becomes a global list item with the flag true, in input order.
	    final ImmutableList.Builder globalListItemInfos = ImmutableList.builder();
	    for (BaseClasses$IPlace place : places) {
	        globalListItemInfos.add(CmnUtils$CmnPlaceUtils.getGlobalListItem(context, place, true));
	    }

	    // All items go in one request, so this path makes one call for the whole list.
	    final IpwsCommon$IpwsResult res = new IpwsAutocomplete$IpwsTryFindGlobalListItemInfoExtParam(resolveShortTimeoutsMode(true), globalListItemInfos.build()).createResult(context, executingTask);
	    if (res.isValidResult()) {
	        final ImmutableList.Builder<CommonClasses$ObjImmutableWrp<BaseClasses$IPlace>> places = ImmutableList.builder();
	        // Each returned wrapper's value is cast to IPlace and wrapped again, keeping response
	        // order; a null value stays null.
	        for (final CommonClasses$ObjImmutableWrp<?> place : (ImmutableList<CommonClasses$ObjImmutableWrp<?>>) res.getValue()) {
	            places.add(CommonClasses$ObjImmutableWrp.wrap((BaseClasses$IPlace) place.value));
	        }
            return new CmnAutocomplete$AcTryFindPlacesExtResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), places.build());
        } else {
            return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());
        }
    }

    public CmnAutocomplete$AcTryFindPlacesExtResult createResultOffline(final CmnCommon$ICmnContext context, final TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {
        // The block receives the wrapped context and a group; unlike the other offline requests,
        // no alg id is supplied here.
        return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, executingTask),
                (wrp, group) -> CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows<CmnAutocomplete$AcTryFindPlacesExtResult>() {
                            public CmnAutocomplete$AcTryFindPlacesExtResult using(final CppNatObjects$CppDisposer disposer) throws TaskErrors$TaskException {

                                final ImmutableList.Builder<CommonClasses$ObjImmutableWrp<BaseClasses$IPlace>> places = ImmutableList.builder();
                                for (BaseClasses$IPlace place : CmnAutocomplete$AcTryFindPlacesExtParam.this.places) {
                                    BaseClasses$IPlace placeGet = null;
                                    try {
                                        // Resolves the place id to a POI id; a failure there, or
                                        // while building the place, throws TaskException.
                                        final int poiId = CmnUtils$CmnPlaceUtils.getGroupPoiId(wrp, CmnAutocomplete$AcTryFindPlacesExtParam.this, executingTask, place.getPlaceId()).getPoiId();
                                        placeGet = CppPlaces$CppGroupPoi.createFromId(wrp, group, poiId).createPlace(wrp);
                                    } catch (final TaskErrors$TaskException e) {
                                        // place not found offline, stays null
                                    }
                                    // Applies the same flag bit of value 2 that
                                    // createSuggestionsFromCpp uses, so places without it count as
                                    // not found.
                                    if (placeGet != null && (placeGet.getPlaceFlags() & 2) == 0)
                                        placeGet = null;

                                    // An entry is always added, even an empty one, which keeps
                                    // output index i matched to input place i.
                                    places.add(CommonClasses$ObjImmutableWrp.wrap(placeGet));
                                }

                                // The OK error carries the context's debug info, and the boolean
                                // argument is true here and false on the online path.
                                return new CmnAutocomplete$AcTryFindPlacesExtResult((CmnCommon$ICmnContext) wrp.context, CmnAutocomplete$AcTryFindPlacesExtParam.this,
                                        TaskErrors$BaseError.createOk(wrp.createDebugInfoOk()), true, SystemClock.elapsedRealtime(), places.build());
                            }
                        }));
    }

    /**
     * Error results carry a null list, which the result class skips when saving and reading.
     */
    public CmnAutocomplete$AcTryFindPlacesExtResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError err, boolean isCachedResult, long elapsedTimeOfRequestCreation) {
        return new CmnAutocomplete$AcTryFindPlacesExtResult(context, this, err, isCachedResult, elapsedTimeOfRequestCreation, null);
    }

    public boolean isAutocomplete() { return true; }
}

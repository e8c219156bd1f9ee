/*
 * Describes a request for places around a point, with an integer mode that selects which search
 * runs and whether it may run online or offline. Online, the mode and region pick one of three
 * network searches built from the Ipws parameter classes. Offline, the engine runs the native
 * algorithm named by acAlgId with an empty text and the point. Every path except the region search
 * passes its places through createPlaceWtDistances, which pairs each place with its distance from
 * locPoint and sorts them. The fields are serialized in a fixed order that the stream constructor
 * mirrors.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgBlock;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.cpp.CppUtils$CppLocationUtils;
import com.bellenor.cd.api.cpp.CppUtils$CppStringUtils;
import com.bellenor.cd.api.ipws.IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam;
import com.bellenor.cd.api.ipws.IpwsAutocomplete$IpwsSearchStationsInCircleParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsStationInfo1;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsSearchStationsInRegionParam;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.tt.cg.an.wrp.Utility$JniBoolean;
import com.bellenor.tt.cg.an.wrp.WrpAutoComplete;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CmnAutocomplete$AcGetNearbyPlacesParam extends CmnCommon$Param {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcGetNearbyPlacesParam> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcGetNearbyPlacesParam>() {
		public CmnAutocomplete$AcGetNearbyPlacesParam create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcGetNearbyPlacesParam(in); }
		public CmnAutocomplete$AcGetNearbyPlacesParam[] newArray(int size) { return new CmnAutocomplete$AcGetNearbyPlacesParam[size]; }
	};

	private final CmnAutocomplete$AcAlgId acAlgId;
	/**
	 * Centre of the search; when it is not valid, every distance becomes -1 and the places stay in
	 * the order the search returned.
	 */
	private final LocPoint locPoint;
	/**
	 * Compared against 1, 2 and 3 in the methods below; any other value takes the default
	 * branches.
	 */
	private final int mode;
	/**
	 * region and service are optional and may be null, which is why they go through writeOpt and
	 * readOpt.
	 */
	private final String region;
	private final String service;

	public CmnAutocomplete$AcGetNearbyPlacesParam(CmnAutocomplete$AcAlgId acAlgId, LocPoint locPoint, int mode, String region, String service) {
		this.acAlgId = acAlgId;
		this.locPoint = locPoint;
		this.mode = mode;
		this.region = region;
		this.service = service;
	}

	/**
	 * Reads the fields in the same order save writes them: the alg id with its name, the point,
	 * the mode, then the two optional strings.
	 */
	public CmnAutocomplete$AcGetNearbyPlacesParam(final ApiDataIO$ApiDataInput in) {
		this.acAlgId = in.readParcelableWithName();
		this.locPoint = in.readObject(LocPoint.CREATOR);
		this.mode = in.readInt();
		this.region = in.readOptString();
		this.service = in.readOptString();
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(acAlgId, flags);
		out.write(locPoint, flags);
		out.write(mode);
		out.writeOpt(region);
		out.writeOpt(service);
	}

	public LocPoint getLocPoint() { return locPoint; }

	public boolean isAutocomplete() {
		return mode == 1;
	}
	/**
	 * Mode 1 is the only mode barred from the online path.
	 */
	public boolean canExecuteOnline() { return mode != 1; }
	/**
	 * Offline is refused for mode 3, and for mode 2 when region or service is non-empty; e.g. mode
	 * 2 with both empty gives true, mode 2 with a region gives false, and modes 0 and 1 give true.
	 */
	public boolean canExecuteOffline() {
	    return mode != 3 && (mode != 2 || (TextUtils.isEmpty(region) && TextUtils.isEmpty(service)));
	}

	public CmnAutocomplete$AcGetNearbyPlacesResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {

		// The region search runs only for mode 2 with a non-empty region; mode 2 without a region
		// falls through to the circle search at the end.
		if (mode == 2 && !TextUtils.isEmpty(region)) {
			IpwsCommon$IpwsResult res = new IpwsStations$IpwsSearchStationsInRegionParam(resolveShortTimeoutsMode(false), region, service, 1000).createResult(context, executingTask);
			if (res.isValidResult()) {
				final ImmutableList.Builder<CmnAutocomplete$AcPlaceWtDistance> lst = ImmutableList.builder();
				for (IpwsCommon$IpwsStationInfo1 si : (ImmutableList<IpwsCommon$IpwsStationInfo1>) res.getValue())
					lst.add(new CmnAutocomplete$AcPlaceWtDistance(si, -1));
				return new CmnAutocomplete$AcGetNearbyPlacesResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), lst.build());
			} else return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());
		} else if (mode == 3) {
			// Mode 3 sends the point's latitude and longitude with the fixed arguments 10000 and
			// 12.
			IpwsCommon$IpwsResult res = new IpwsAutocomplete$IpwsSearchGlobalListItemInfoSideBuyInCircleParam(resolveShortTimeoutsMode(false),
					locPoint.getLatitude(), locPoint.getLongitude(), 10000, 12).createResult(context, executingTask);
			if (res.isValidResult()) {
    		    return new CmnAutocomplete$AcGetNearbyPlacesResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), createPlaceWtDistances((Collection<BaseClasses$IPlace>) res.getValue()));
			} else return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());
		} else {
			// Taken for every other case, e.g. mode 0, or mode 2 with an empty region; the boolean
			// argument is mode == 2, and service is passed as it is, possibly null.
			IpwsCommon$IpwsResult res = new IpwsAutocomplete$IpwsSearchStationsInCircleParam(resolveShortTimeoutsMode(false), locPoint.getLatitude(), locPoint.getLongitude(),
				mode == 2, service, 5000, 15000,
				5, 12).createResult(context, executingTask);
			if (res.isValidResult()) {
    		    return new CmnAutocomplete$AcGetNearbyPlacesResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), createPlaceWtDistances((Collection<BaseClasses$IPlace>) res.getValue()));
			} else return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());

		}
	}

	public CmnAutocomplete$AcGetNearbyPlacesResult createResultOffline(final CmnCommon$ICmnContext context, final TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {
	    // The engine supplies the native algorithm that matches acAlgId, and the block turns it
	    // into a result.
	    return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, executingTask), new CppFuncBase$ICppGroupAlgBlock<CmnAutocomplete$AcGetNearbyPlacesResult>() {
    		public CppFuncBase$ICppGroupAlgId getGroupAlgId() { return acAlgId; }
    		public CmnAutocomplete$AcGetNearbyPlacesResult process(final CppCommon$CppContextWrp contextWrp, final CppFuncBase$ICppGroupAlg alg) {
    			return CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows<CmnAutocomplete$AcGetNearbyPlacesResult>() {
    				public CmnAutocomplete$AcGetNearbyPlacesResult using(final CppNatObjects$CppDisposer disposer) throws TaskErrors$TaskException {

    					final Utility$JniBoolean acWasBroken = new Utility$JniBoolean();
    					// Asks the native algorithm for suggestions with an empty text and the
    					// native form of locPoint. The boolean before the count argument is mode
    					// == 2, and the count argument is 3 in mode 1 and 10 otherwise. The
    					// string, the location and the suggestion list all go through
    					// disposer.addP, so they belong to this block.
    					long acSuggestionListPtr = disposer.addP(CppNatObjects$CppNatObjImpl.createMustDispose(WrpAutoComplete.getAcSuggestionsPtr(alg.getPointer(),
    							disposer.addP(CppUtils$CppStringUtils.create("")), disposer.addP(CppUtils$CppLocationUtils.createCppLocPoint(locPoint)), true,
    							2, new int[0], 0, mode == 2, mode == 1 ? 3 : 10, 0, acWasBroken
    						), new CppNatObjects$ICppExplDisposable() {
    							public void dispose(long ptr) { WrpAutoComplete.WrpAcSuggestionList.dispose(ptr);	}
    						}));

    					// The native list is converted into places and distances before the block
    					// returns. The OK error carries the context's debug info, and the boolean
    					// argument is true here while the online paths pass false.
    					return new CmnAutocomplete$AcGetNearbyPlacesResult((CmnCommon$ICmnContext) contextWrp.context, CmnAutocomplete$AcGetNearbyPlacesParam.this, TaskErrors$BaseError.createOk(contextWrp.createDebugInfoOk()), true,
    		    				SystemClock.elapsedRealtime(), createPlaceWtDistances(CmnAutocomplete$AcAlgId.createSuggestionsFromCpp(contextWrp, alg.getGroup(), acSuggestionListPtr)));
    				}
    			});
    		}
    	});
	}

	/**
	 * Error results carry a null list, and AcGetNearbyPlacesResult neither writes nor reads a list
	 * for an invalid result.
	 */
	public CmnAutocomplete$AcGetNearbyPlacesResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError err, boolean isFromCache, long elapsedTimeOfRequestCreation) {
		return new CmnAutocomplete$AcGetNearbyPlacesResult(context, this, err, isFromCache, elapsedTimeOfRequestCreation, null);
	}

	/**
	 * Pairs each place with its distance in meters from locPoint, truncated to int. The distance
	 * is -1 when locPoint is invalid, or when the place has no position or an invalid one. When
	 * locPoint is valid, the pairs are sorted by ascending distance, so -1 entries come before
	 * every measured one. For example, 120, -1, 40 becomes -1, 40, 120, and equal distances keep
	 * their input order.
	 */
	private ImmutableList<CmnAutocomplete$AcPlaceWtDistance> createPlaceWtDistances(final Collection<BaseClasses$IPlace> places) {
		final List<CmnAutocomplete$AcPlaceWtDistance> lst = new ArrayList<CmnAutocomplete$AcPlaceWtDistance>(places.size());
		for (BaseClasses$IPlace place : places) {
			final int distanceInMeters;

			if (locPoint.isValid()) {
				// The place's position is asked for relative to locPoint and may be null.
				final LocPoint objPos = place.getLocPoint(locPoint);
				if (objPos != null && objPos.isValid())
					distanceInMeters = (int)locPoint.getDistanceFrom(objPos);
				else
					distanceInMeters = -1;
			} else
				distanceInMeters = -1;

			lst.add(new CmnAutocomplete$AcPlaceWtDistance(place, distanceInMeters));
		}

		// Without a valid point every distance is -1, so the list keeps the order the search
		// returned.
		if (locPoint.isValid())
			Collections.sort(lst, new Comparator<CmnAutocomplete$AcPlaceWtDistance>() {
				public int compare(CmnAutocomplete$AcPlaceWtDistance lhs, CmnAutocomplete$AcPlaceWtDistance rhs) {
					// Compares with == and < instead of subtracting, so the result is always -1, 0
					// or 1.
					if (lhs.getDistance() == rhs.getDistance()) { return 0;	} else if (lhs.getDistance() < rhs.getDistance()) { return -1; } else { return 1; }
				}
			});

		return ImmutableList.copyOf(lst);
	}

}

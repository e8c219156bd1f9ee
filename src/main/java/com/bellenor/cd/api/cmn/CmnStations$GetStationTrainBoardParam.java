/*
 * Parameter for a station departure or arrival board, answered either by the web service or by the
 * native find-departures algorithm on local timetables. Online, all settings go to the service
 * request and each returned train becomes a board item. Offline, the engine supplies the algorithm
 * named by fdAlgId. The code builds native search parameters and runs a search from now. When
 * last24hours is set it runs a second search, and both are merged into one list without repeating
 * a trip section. Each native object made in the block is registered with the disposer passed to
 * it.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgBlock;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppNatObj;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsGetStationTableInfoParam;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationTableInfo;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsTableTrain;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.tt.cg.an.wrp.WrpFindDeparturesAlg;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DateTime;

public class CmnStations$GetStationTrainBoardParam extends CmnCommon$Param
{
	public static final ApiBase$ApiCreator<CmnStations$GetStationTrainBoardParam> CREATOR = new ApiBase$ApiCreator<CmnStations$GetStationTrainBoardParam>()
	{
		@Override public CmnStations$GetStationTrainBoardParam create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetStationTrainBoardParam(input); }
		@Override public CmnStations$GetStationTrainBoardParam[] newArray(int length) { return new CmnStations$GetStationTrainBoardParam[length]; }
	};

	/**
	 * Tells the engine which group algorithm to hand to the offline block.
	 */
	private final CmnStations$FdAlgId fdAlgId;
	private final long stationKey;
	private final boolean arrivals;
	private final boolean next24hours;
	private final boolean last24hours;
	/**
	 * Passed only to the online request as the count limit; createCppFdParams does not use it.
	 */
	private final int maxCountDefault;
	private final boolean canExecuteOnline;
	private final boolean canExecuteOffline;
	private final boolean forWidget;
	
	public CmnStations$GetStationTrainBoardParam(CmnStations$FdAlgId fdAlgId, long stationKey, boolean arrivals, boolean next24hours, boolean last24hours,
			int maxCountDefault, boolean canExecuteOnline, boolean canExecuteOffline, boolean forWidget) {
		this.fdAlgId = fdAlgId;
		this.stationKey = stationKey;
		this.arrivals = arrivals;
		this.next24hours = next24hours;
		this.last24hours = last24hours;
		this.maxCountDefault = maxCountDefault;
		this.canExecuteOnline = canExecuteOnline;
		this.canExecuteOffline = canExecuteOffline;
		this.forWidget = forWidget;
	}
	
	/**
	 * Field order must match save. Data written at app version 65 or earlier has no forWidget
	 * value, so it defaults to false.
	 */
	public CmnStations$GetStationTrainBoardParam(ApiDataIO$ApiDataInput input) {
		this.fdAlgId = input.readObject(CmnStations$FdAlgId.CREATOR);
		this.stationKey = input.readLong();
		this.arrivals = input.readBoolean();
		this.next24hours = input.readBoolean();
		this.last24hours = input.readBoolean();
		this.maxCountDefault = input.readInt();
		this.canExecuteOnline = input.readBoolean();
		this.canExecuteOffline = input.readBoolean();
		
		if (input.getDataAppVersionCode() <= 65)
			this.forWidget = false;
		else
			this.forWidget = input.readBoolean();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		output.write(fdAlgId, version);
		output.write(stationKey);
		output.write(arrivals);
		output.write(next24hours);
		output.write(last24hours);
		output.write(maxCountDefault);
		output.write(canExecuteOnline);
		output.write(canExecuteOffline);
		// Always written, so readers of data from newer versions expect this trailing boolean.
		output.write(forWidget);
	}

	public boolean getArrivals()
	{
		return arrivals;
	}
	
	public boolean getNext24hours()
	{
		return next24hours;
	}
	
	public boolean getLast24hours()
	{
		return last24hours;
	}

	@Override
	public CmnStations$GetStationTrainBoardResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		// The request receives !arrivals, so a departure board passes true there and an arrival
		// board passes false.
		IpwsStations$IpwsGetStationTableInfoParam param = new IpwsStations$IpwsGetStationTableInfoParam(
				resolveShortTimeoutsMode(false), stationKey, !arrivals, next24hours, last24hours, maxCountDefault, forWidget);

		IpwsCommon$IpwsResult ipwsResult = param.createResult(context, task);
		if (ipwsResult.isValidResult()) {
			IpwsStations$IpwsStationTableInfo info = (IpwsStations$IpwsStationTableInfo) ipwsResult.getValue();
			ImmutableList.Builder<CmnStations$StationTrainBoardItem> builder = ImmutableList.builder();
			for (IpwsStations$IpwsTableTrain tableTrain : info.getAoTrains()) {
				// Each item gets the table's combined id, used to encode its id, and the arrivals
				// flag for its train id.
				builder.add(new CmnStations$StationTrainBoardItem(context.getAndroidContext(), tableTrain, info.sCombID, arrivals));
			}
			return new CmnStations$GetStationTrainBoardResult(context, this, ipwsResult.getError(), false, SystemClock.elapsedRealtime(), builder.build());
		}
		else {
			return createErrResult(context, ipwsResult.getError(), false, SystemClock.elapsedRealtime());
		}
	}

	@Override
	public CmnStations$GetStationTrainBoardResult createResultOffline(final CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		return (CmnStations$GetStationTrainBoardResult) context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, task),
			new CppFuncBase$ICppGroupAlgBlock() {
				@Override public CppFuncBase$ICppGroupAlgId getGroupAlgId()
				{
					// The engine uses this id to supply the algorithm that is passed to process
					// below.
					return fdAlgId;
				}
				
				@Override public CmnStations$GetStationTrainBoardResult process(final CppCommon$CppContextWrp context, final CppFuncBase$ICppGroupAlg alg) {
					// Each native object created in the block is registered through addP, which
					// returns the raw pointer used by the native calls. The early error returns
					// therefore do no cleanup of their own.
					return (CmnStations$GetStationTrainBoardResult) CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows() {
						@Override public CmnStations$GetStationTrainBoardResult using(CppNatObjects$CppDisposer disposer) {
						// Hlavni find departures parametry
						final long fdParamsPtr = disposer.addP(createCppFdParams(context, alg.getGroup(), getNext24hours(), true));
						final long curResultPtr = disposer.addP(CppNatObjects$CppNatObjImpl.createMustDispose(
								WrpFindDeparturesAlg.findDeparturesPtr(alg.getPointer(), fdParamsPtr),
								new CppNatObjects$ICppExplDisposable() {
									@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.WrpFdResult.dispose(classPtr); }
								}
						));
						
						// A nonzero code becomes an error result marked offline; codes outside 0
						// to 4 make getErrorFromCpp throw.
						TaskErrors$ITaskError error = getErrorFromCpp(context, WrpFindDeparturesAlg.WrpFdResult.getFdErrorCode(curResultPtr));
						if (!error.isOk()) {
							return createErrResult((CmnCommon$ICmnContext) context.context, error, true, SystemClock.elapsedRealtime());
						}
						
						// tripsAdded holds the sections already listed, so a trip found by both
						// searches appears only once. This depends on CppTripSection equality.
						ArrayList<CmnStations$StationTrainBoardItem> items = new ArrayList<CmnStations$StationTrainBoardItem>();
						HashSet<CppTrips.CppTripSection> tripsAdded = new HashSet<CppTrips.CppTripSection>();
						
						// Poslednich 24 hodin, Departures an arrivals
						if (getLast24hours()) {
							// The past search always passes true for next24Hours and false for
							// notJustLastStops, whatever the param holds.
							final long fdLast24hoursParamsPtr = disposer.addP(createCppFdParams(context, alg.getGroup(), true, false));
							final long last24hoursResultPtr = disposer.addP(CppNatObjects$CppNatObjImpl.createMustDispose(
									WrpFindDeparturesAlg.findDeparturesPtr(alg.getPointer(), fdLast24hoursParamsPtr),
									new CppNatObjects$ICppExplDisposable() {
										@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.WrpFdResult.dispose(classPtr); }
									}
							));
							error = getErrorFromCpp(context, WrpFindDeparturesAlg.WrpFdResult.getFdErrorCode(last24hoursResultPtr));
							if (!error.isOk()) {
								return createErrResult((CmnCommon$ICmnContext) context.context, error, true, SystemClock.elapsedRealtime());
							}
							
							// Past-window trips are added first. On overlap the item comes from
							// this search, and the list keeps search order.
							addTripsFound(context, alg.getGroup(), arrivals, last24hoursResultPtr, items, tripsAdded);
						}
						
						//Dalsi moznost - trips found v now+next24hours
						addTripsFound(context, alg.getGroup(), arrivals, curResultPtr, items, tripsAdded);
						
						// copyOf snapshots the mutable list into the immutable result.
						return new CmnStations$GetStationTrainBoardResult((CmnCommon$ICmnContext) context.context, CmnStations$GetStationTrainBoardParam.this,
								TaskErrors$BaseError.createOk(context.createDebugInfoOk()), true, SystemClock.elapsedRealtime(),
								ImmutableList.copyOf(items));
						}
					});
				}
			}
		);
	}

	@Override
	public boolean canExecuteOffline() {
		return canExecuteOffline;
	}

	@Override
	public CmnStations$GetStationTrainBoardResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError error, boolean isOffline, long tickCount) {
		return new CmnStations$GetStationTrainBoardResult(context, this, error, isOffline, tickCount, null);
	}

	@Override
	public boolean isAutocomplete()	{
		return false;
	}
	
	/**
	 * Builds native search parameters for the param's station. It makes one empty per-timetable
	 * parameter object for each timetable of the group, the station as a group point of interest
	 * wrapped as a search place, and the current time. The objects made here are passed to the
	 * returned params object as linked objects. Example: a group with 3 timetables gives an array
	 * of 3 pointers and 5 linked objects (3 timetable params, the group poi and the place).
	 */
	private CppNatObjects$ICppNatObj createCppFdParams(CppCommon$CppContextWrp context, CppGroups$CppGroup group, boolean next24Hours, boolean notJustLastStops) {
		final ImmutableList.Builder<CppNatObjects$ICppNatObj> saveLinks = ImmutableList.builder();
		final int tripParamsArrCount = group.getTts().size();
		final long[] tripParamsArr = new long[tripParamsArrCount];
		for (int i = 0; i < tripParamsArrCount; ++i) {
			// Each per-timetable parameter gets an empty int array and a count of 0.
			CppNatObjects$ICppNatObj fdTripParamsPtrObj = CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindDeparturesAlg.WrpFdParamsTt.create(new int[0], 0),
			new CppNatObjects$ICppExplDisposable() {
				@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.WrpFdParamsTt.dispose(classPtr); }
			});
			tripParamsArr[i] = fdTripParamsPtrObj.getPointer();
			saveLinks.add(fdTripParamsPtrObj);
		}
		
		// The place is resolved from the stop id and then created again in the native layer from
		// its id.
		CppPlaces$CppGroupPoi place = CppPlaces$CppGroupPoi.createFromStopId(context, group, (int) stationKey);
		CppNatObjects$ICppNatObj cppPlaceG = CppPlaces$CppGroupPoi.createInCpp(context, group, place.getId());
		saveLinks.add(cppPlaceG);
		
		CppNatObjects$ICppNatObj cppPlace = CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindDeparturesAlg.WrpFdPlace.WrpGroupPoi.create(cppPlaceG.getPointer()),
				new CppNatObjects$ICppExplDisposable() {
					@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.WrpFdPlace.dispose(classPtr); }
				}
		);
		saveLinks.add(cppPlace);
		
		// The arrivals argument is the field, not a method parameter. The start time is read from
		// the clock when this runs, and the numeric argument depends on next24Hours: 500 when
		// true, -1 otherwise.
		CppNatObjects$ICppNatObj fdParamsPtrObj = CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindDeparturesAlg.WrpFdParams.create(cppPlace.getPointer(), 0L,
				CppUtils$CppDateTimeUtils.getCppDateTime(new DateTime()), arrivals, notJustLastStops, tripParamsArr,
				tripParamsArrCount, 0L, next24Hours ? 500 : -1, true),
			new CppNatObjects$ICppExplDisposable() {
				@Override public void dispose(long classPtr) { WrpFindDeparturesAlg.WrpFdParams.dispose(classPtr); }
			},
			saveLinks.build()
		);
		return fdParamsPtrObj;
	}

	private static TaskErrors$ITaskError getErrorFromCpp(CppCommon$CppContextWrp context, int errorCode) {
		// Maps native find-departures codes to task errors. 0 is ok, 1 to 4 become specific errors
		// with error debug info, and any other code throws.
		switch (errorCode) {
			case 0: return TaskErrors$BaseError.createOk(context.createDebugInfoOk());
			case 1: return CppFuncBase$CppError.createNoTripsFound(context.createDebugInfoErr());
			case 2: return CppFuncBase$CppError.createStartDateOutOfRange(context.createDebugInfoErr());
			case 3: return CppFuncBase$CppError.createWrongPath(context.createDebugInfoErr());
			case 4: return CppFuncBase$CppError.createNoStopForGivenLocFound(context.createDebugInfoErr());
		}
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Appends one board item per trip of a native result, in result order. It skips sections
	 * already in tripsAdded and records new ones there. Example: if the first call sees sections A
	 * and B and the second sees B and C, items end up as A, B, C.
	 */
	private static void addTripsFound(CppCommon$CppContextWrp context, CppGroups$CppGroup group, boolean arrivals, final long fdResultPtr,
			ArrayList<CmnStations$StationTrainBoardItem> items, HashSet<CppTrips.CppTripSection> tripsAdded) {
		final int itemCount = WrpFindDeparturesAlg.WrpFdResult.getFdTripsCount(fdResultPtr);
		for (int i = 0; i < itemCount; ++i) {
			long fdTripAtCPtr = WrpFindDeparturesAlg.WrpFdResult.getFdTripAtCPtr(fdResultPtr, i);
			
			// A section is defined by the trip, its stop index, the direction stop index and the
			// base date converted from native form.
			CppTrips.CppTripSection tripSection = new CppTrips.CppTripSection(
				CppTrips.CppTrip.createFromPtr(context, group,
					WrpFindDeparturesAlg.WrpFdTrip.getTripCPtr(fdTripAtCPtr)),
					WrpFindDeparturesAlg.WrpFdTrip.getTripStopIndex(fdTripAtCPtr),
					WrpFindDeparturesAlg.WrpFdTrip.getDirTripStopIndex(fdTripAtCPtr),
					CppUtils$CppDateTimeUtils.getDateFromCpp(WrpFindDeparturesAlg.WrpFdTrip.getBaseDate(fdTripAtCPtr))
			);
			if (!tripsAdded.contains(tripSection)) {
				tripsAdded.add(tripSection);
				CmnStations$StationTrainBoardItem item = new CmnStations$StationTrainBoardItem(group, context,
						arrivals, tripSection, fdTripAtCPtr);
				items.add(item);
			}
		}
	}
}

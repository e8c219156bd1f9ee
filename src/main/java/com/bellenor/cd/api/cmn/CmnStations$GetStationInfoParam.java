/*
 * Parameter that fetches details for one station, online from the web service or offline from the
 * local timetable engine. Online, the service's station info is wrapped as returned. Offline, the
 * engine runs a block over a timetable group. The block resolves the station as a point of
 * interest, scans every timetable of the group for the station's stop, and builds a reduced info
 * with name, position and a flag value. Both paths tag the result with whether it came offline and
 * with the elapsed-realtime tick count.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupBlock;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTts$CppTt;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsGetStationInfoParam;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.tt.cg.an.wrp.WrpTtBase;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;

public class CmnStations$GetStationInfoParam extends CmnCommon$Param
{
	public static final ApiBase$ApiCreator<CmnStations$GetStationInfoParam> CREATOR = new ApiBase$ApiCreator<CmnStations$GetStationInfoParam>()
	{
		@Override public CmnStations$GetStationInfoParam create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetStationInfoParam(input); }
		@Override public CmnStations$GetStationInfoParam[] newArray(int length) { return new CmnStations$GetStationInfoParam[length]; }
	};

	/**
	 * Only the key is persisted. The offline code casts it to int to use as the stop id, so only
	 * its low 32 bits matter there.
	 */
	private final long stationKey;
	
	public CmnStations$GetStationInfoParam(long stationKey) {
		this.stationKey = stationKey;
	}
	
	public CmnStations$GetStationInfoParam(ApiDataIO$ApiDataInput input) {
		this.stationKey = input.readLong();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		output.write(stationKey);
	}

	@Override
	public CmnStations$GetStationInfoResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		IpwsStations$IpwsGetStationInfoParam param = new IpwsStations$IpwsGetStationInfoParam(
				resolveShortTimeoutsMode(false), stationKey);

		IpwsCommon$IpwsResult ipwsResult = param.createResult(context, task);
		// On failure the service error becomes a result with null info.
		if (ipwsResult.isValidResult()) {
			return new CmnStations$GetStationInfoResult(context, this, ipwsResult.getError(), false, SystemClock.elapsedRealtime(),
					new CmnStations$StationInfo((IpwsStations$IpwsStationInfo) ipwsResult.getValue()));
		}
		else {
			return createErrResult(context, ipwsResult.getError(), false, SystemClock.elapsedRealtime());
		}
	}

	@Override
	public CmnStations$GetStationInfoResult createResultOffline(final CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		// The engine runs the block on a group and returns what the block returns; the cast
		// matches the block's return type.
		return (CmnStations$GetStationInfoResult) context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, task),
			new CppFuncBase$ICppGroupBlock() {
				@Override public CmnStations$GetStationInfoResult process(final CppCommon$CppContextWrp contextWrp, final CppGroups$CppGroup group) {
					final CppPlaces$CppGroupPoi startPoi = CppPlaces$CppGroupPoi.createFromStopId(contextWrp, group, (int) stationKey);
					// cleared as soon as any timetable has a trip with flag 11 at this stop
					boolean hasIds = true;
					for (CppTts$CppTt tt : group.getTts()) {
						// A negative index means this timetable has no such stop, so it is
						// skipped.
						int curStopIdx = WrpTtBase.WrpStops.findIndById(tt.getTtBase(contextWrp).getPointer(), (int) stationKey);
						if (curStopIdx >= 0) {
							if (WrpTtComp.WrpTrips.getStopHasAnyTripWithFlag(tt.getTtComp(contextWrp).getPointer(), curStopIdx, 11)) {
								hasIds = false;
								break;
							}
						}
					}
					
					// hasIds reaches here true if no timetable containing the stop reported such a
					// trip, including when no timetable contains the stop at all.
					CmnStations$StationInfo stationInfo = new CmnStations$StationInfo(contextWrp, startPoi, stationKey, hasIds);
					
					// Offline results are always marked ok with the context's debug info, and
					// isOffline is true.
					return new CmnStations$GetStationInfoResult(context, CmnStations$GetStationInfoParam.this,
							TaskErrors$BaseError.createOk(contextWrp.createDebugInfoOk()), true, SystemClock.elapsedRealtime(), stationInfo);
				}
			}
		);
	}

	@Override
	public CmnStations$GetStationInfoResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError error, boolean isOffline, long tickCount) {
		// Error results carry null info, which the result skips when saving an invalid result.
		return new CmnStations$GetStationInfoResult(context, this, error, isOffline, tickCount, null);
	}

	@Override
	public boolean isAutocomplete()	{
		return false;
	}
}

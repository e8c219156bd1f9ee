/*
 * Parameter for fetching one indicator table of a station, identified by station key and table
 * index. It runs online only. createResultOnline passes both values to the web-service request,
 * turns every returned table train into a board item, and wraps the items and the service's table
 * error text in a result. A failed request gives an error result with no items. The offline path
 * is not implemented and throws, which matches canExecuteOffline returning false.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsGetIdsStationTableInfoParam;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsIdsStationTableInfo;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsTableTrain;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.google.common.collect.ImmutableList;

public class CmnStations$GetIdsStationTrainBoardParam extends CmnCommon$Param
{
	public static final ApiBase$ApiCreator<CmnStations$GetIdsStationTrainBoardParam> CREATOR = new ApiBase$ApiCreator<CmnStations$GetIdsStationTrainBoardParam>()
	{
		@Override public CmnStations$GetIdsStationTrainBoardParam create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetIdsStationTrainBoardParam(input); }
		@Override public CmnStations$GetIdsStationTrainBoardParam[] newArray(int length) { return new CmnStations$GetIdsStationTrainBoardParam[length]; }
	};

	public final long stationKey;
	public final int idsTableIndex;
	
	public CmnStations$GetIdsStationTrainBoardParam(long stationKey, int idsTableIndex) {
		this.stationKey = stationKey;
		this.idsTableIndex = idsTableIndex;
	}
	
	/**
	 * Fields are read in the same order save writes them: the long key first, then the int index.
	 */
	public CmnStations$GetIdsStationTrainBoardParam(ApiDataIO$ApiDataInput input) {
		this.stationKey = input.readLong();
		this.idsTableIndex = input.readInt();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		output.write(stationKey);
		output.write(idsTableIndex);
	}

	@Override
	public CmnStations$GetIdsStationTrainBoardResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		// Short-timeout mode is resolved with false; the key and index go to the request
		// unchanged.
		IpwsStations$IpwsGetIdsStationTableInfoParam param = new IpwsStations$IpwsGetIdsStationTableInfoParam(
				resolveShortTimeoutsMode(false), stationKey, idsTableIndex);

		IpwsCommon$IpwsResult ipwsResult = param.createResult(context, task);
		// Only a valid result carries a value, and the cast relies on the service returning
		// station table info for this request.
		if (ipwsResult.isValidResult()) {
			IpwsStations$IpwsIdsStationTableInfo info = (IpwsStations$IpwsIdsStationTableInfo) ipwsResult.getValue();
			ImmutableList.Builder<CmnStations$StationIdsBoardItem> builder = ImmutableList.builder();
			for (IpwsStations$IpwsTableTrain tableTrain : info.aoIdsTableItems) {
				builder.add(new CmnStations$StationIdsBoardItem(context.getAndroidContext(), tableTrain));
			}
			// The success result still receives the service's error object. The tick count is
			// taken after the request finishes, from the monotonic elapsed-realtime clock.
			return new CmnStations$GetIdsStationTrainBoardResult(context, this, ipwsResult.getError(), false, SystemClock.elapsedRealtime(),
					builder.build(), info.sIdsTableError);
		}
		else {
			return createErrResult(context, ipwsResult.getError(), false, SystemClock.elapsedRealtime());
		}
	}

	@Override
	public CmnStations$GetIdsStationTrainBoardResult createResultOffline(CmnCommon$ICmnContext context, TaskInterfaces$ITask task) {
		throw new Exceptions$NotImplementedException();
	}

	@Override
	public boolean canExecuteOffline() {
		return false;
	}

	@Override
	public CmnStations$GetIdsStationTrainBoardResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError error, boolean isOffline, long tickCount) {
		// Error results carry null items and a null table error; the result skips both fields when
		// saving or loading an invalid result.
		return new CmnStations$GetIdsStationTrainBoardResult(context, this, error, isOffline, tickCount, null, null);
	}

	@Override
	public boolean isAutocomplete()	{
		return false;
	}
}

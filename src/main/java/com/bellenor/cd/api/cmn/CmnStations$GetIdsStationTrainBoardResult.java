/*
 * Result of the indicator-table request: the board items plus the table error text from the
 * service. Both extra fields are written and read only when the base result is valid, and only
 * after the base data. A reader therefore needs the base part before touching them, and invalid
 * results hold null for both.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnStations$GetIdsStationTrainBoardResult extends CmnCommon$Result
{
	public static final ApiBase$ApiCreator<CmnStations$GetIdsStationTrainBoardResult> CREATOR = new ApiBase$ApiCreator<CmnStations$GetIdsStationTrainBoardResult>()
	{
		@Override public CmnStations$GetIdsStationTrainBoardResult create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetIdsStationTrainBoardResult(input); }
		@Override public CmnStations$GetIdsStationTrainBoardResult[] newArray(int length) { return new CmnStations$GetIdsStationTrainBoardResult[length]; }
	};
	
	public final ImmutableList<CmnStations$StationIdsBoardItem> items;

	public final String idsTableError;
	
	public CmnStations$GetIdsStationTrainBoardResult(CmnCommon$ICmnContext context, CmnStations$GetIdsStationTrainBoardParam param, TaskErrors$ITaskError error, final boolean isOffline,
			long requestTickCount, ImmutableList<CmnStations$StationIdsBoardItem> items, String idsTableError) {
		super(context, param, error, isOffline, requestTickCount);
		this.items = items;
		this.idsTableError = idsTableError;
	}
	
	/**
	 * isValidResult is evaluated on what super(input) restored. This branch must mirror save, or
	 * the fields that follow would be misread.
	 */
	public CmnStations$GetIdsStationTrainBoardResult(ApiDataIO$ApiDataInput input) {
		super(input);
		if (isValidResult()) {
			this.items = input.readImmutableList(CmnStations$StationIdsBoardItem.CREATOR);
			idsTableError = input.readString();
		}
		else {
			this.items = null;
			idsTableError = null;
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		super.save(output, version);
		if (isValidResult()) {
			output.write(items, version);
			output.write(idsTableError);
		}
	}

	@Override
	public CmnStations$GetIdsStationTrainBoardParam getParam() {
		return (CmnStations$GetIdsStationTrainBoardParam)super.getParam();
	}
}

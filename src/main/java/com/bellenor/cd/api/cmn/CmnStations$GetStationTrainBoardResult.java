/*
 * Result of the station train board request, holding the board items in the order they were built.
 * The list is saved and loaded only for a valid result, after the base data. Invalid results hold
 * null items, so getItems can return null.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnStations$GetStationTrainBoardResult extends CmnCommon$Result
{
	public static final ApiBase$ApiCreator<CmnStations$GetStationTrainBoardResult> CREATOR = new ApiBase$ApiCreator<CmnStations$GetStationTrainBoardResult>()
	{
		@Override public CmnStations$GetStationTrainBoardResult create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetStationTrainBoardResult(input); }
		@Override public CmnStations$GetStationTrainBoardResult[] newArray(int length) { return new CmnStations$GetStationTrainBoardResult[length]; }
	};
	
	private final ImmutableList<CmnStations$StationTrainBoardItem> items;

	public CmnStations$GetStationTrainBoardResult(CmnCommon$ICmnContext context, CmnStations$GetStationTrainBoardParam param, TaskErrors$ITaskError error, final boolean isOffline,
			long requestTickCount, ImmutableList<CmnStations$StationTrainBoardItem> items) {
		super(context, param, error, isOffline, requestTickCount);
		this.items = items;
	}
	
	/**
	 * The validity branch mirrors save; reading a list for an invalid result would consume bytes
	 * that belong to what follows.
	 */
	public CmnStations$GetStationTrainBoardResult(ApiDataIO$ApiDataInput input) {
		super(input);
		if (isValidResult()) {
			this.items = input.readImmutableList(CmnStations$StationTrainBoardItem.CREATOR);
		}
		else {
			this.items = null;
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		super.save(output, version);
		if (isValidResult()) {
			output.write(items, version);
		}
	}

	public ImmutableList<CmnStations$StationTrainBoardItem> getItems()
	{
		return items;
	}

	@Override
	public CmnStations$GetStationTrainBoardParam getParam() {
		return (CmnStations$GetStationTrainBoardParam)super.getParam();
	}
}

/*
 * Result of the station-info request, holding one StationInfo next to the base result data. The
 * info is serialized after the base part, and only for a valid result. Loading an invalid result
 * leaves it null, so getInfo can return null and callers should check validity first.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;

public class CmnStations$GetStationInfoResult extends CmnCommon$Result
{
	public static final ApiBase$ApiCreator<CmnStations$GetStationInfoResult> CREATOR = new ApiBase$ApiCreator<CmnStations$GetStationInfoResult>()
	{
		@Override public CmnStations$GetStationInfoResult create(ApiDataIO$ApiDataInput input) { return new CmnStations$GetStationInfoResult(input); }
		@Override public CmnStations$GetStationInfoResult[] newArray(int length) { return new CmnStations$GetStationInfoResult[length]; }
	};
	
	private final CmnStations$StationInfo info;

	public CmnStations$GetStationInfoResult(CmnCommon$ICmnContext context, CmnStations$GetStationInfoParam param, TaskErrors$ITaskError error, final boolean isOffline,
			long requestTickCount, CmnStations$StationInfo info) {
		super(context, param, error, isOffline, requestTickCount);
		this.info = info;
	}
	
	/**
	 * The validity check must match save exactly, or the stream would be out of step for whatever
	 * follows.
	 */
	public CmnStations$GetStationInfoResult(ApiDataIO$ApiDataInput input) {
		super(input);
		if (isValidResult()) {
			this.info = input.readObject(CmnStations$StationInfo.CREATOR);
		}
		else {
			this.info = null;
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		super.save(output, version);
		if (isValidResult()) {
			output.write(info, version);
		}
	}

	public CmnStations$StationInfo getInfo()
	{
		return info;
	}

}

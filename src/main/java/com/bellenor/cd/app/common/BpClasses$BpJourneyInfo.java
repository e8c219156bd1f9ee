/*
 * Holds one chosen journey for the buying flow: the saved search record, the server handle and
 * connection id, the ordered list of trains and an optional wasInfo string. It is built directly,
 * read back from the serialized stream, or derived from a repeat-connection answer. save writes
 * the fields in the same order the reading constructor consumes them. The first train's departure
 * time seeds the parameters for the detail screen.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.cmn.CmnCommon$TrainIdDepArr;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsRepeatConnection;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfoBase;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfoSimple;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.FjDetailActivity2;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

public class BpClasses$BpJourneyInfo extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override public BpClasses$BpJourneyInfo create(ApiDataIO$ApiDataInput in) { return new BpClasses$BpJourneyInfo(in); }
		@Override public BpClasses$BpJourneyInfo[] newArray(int size) { return new BpClasses$BpJourneyInfo[size]; } };

	public final FavHistDb.FjRecord fjRecord;
	public final int handle;
	public final int connID;
	public final ImmutableList<CmnCommon$ITrainIdDepArr> trainIds;
	public final String wasInfo;
	
	public BpClasses$BpJourneyInfo(FavHistDb.FjRecord fjRecord, int handle, int connID, ImmutableList<CmnCommon$ITrainIdDepArr> trainIds, String wasInfo)
	{
		this.fjRecord = fjRecord;
		this.handle = handle;
		this.connID = connID;
		this.trainIds = trainIds;
		this.wasInfo = wasInfo;
	}
	
	public BpClasses$BpJourneyInfo(ApiDataIO$ApiDataInput in)
	{
		this.fjRecord = (FavHistDb.FjRecord) in.readObject(FavHistDb.FjRecord.CREATOR);
		this.handle = in.readInt();
		this.connID = in.readInt();
		// Must stay paired with writeWithNames in save so the stream stays aligned for the fields
		// that follow.
		this.trainIds = in.readImmutableListWithNames();
		
		// wasInfo is only stored in data written by app version 230 and later
		if(in.getDataAppVersionCode() < 230) wasInfo = null;
		else this.wasInfo = in.readOptString();
	}

	/**
	 * Field order here must match the reading constructor exactly; wasInfo is written last, so
	 * data without it ends right after the train list.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags)
	{	
		out.write(fjRecord, flags);
		out.write(handle);
		out.write(connID);
		out.writeWithNames(trainIds, flags);
		out.writeOpt(wasInfo);
	}
	
	/**
	 * Both accessors assume at least one train; on an empty list get throws
	 * IndexOutOfBoundsException.
	 */
	public CmnCommon$ITrainIdDepArr getFirstTrain() { return trainIds.get(0); }
	public CmnCommon$ITrainIdDepArr getLastTrain() { return trainIds.get(trainIds.size() - 1); }
	
	public FjDetailActivity2.FjDetailActivity2Param createFjDetailActivityParam(IpwsBuyProcess$IpwsPriceRequest requestCopyFrom)	
	{
		// Common params use the first train's departure as the search time and copy request
		// settings from requestCopyFrom; handle, connection id, trains and wasInfo travel on
		// unchanged.
		return new FjDetailActivity2.FjDetailActivity2Param(fjRecord.createFjCommonParam(this.getFirstTrain().getDateTimeDep1(), false, requestCopyFrom), fjRecord, null, handle, connID, this.trainIds, true, this.wasInfo);
	}
	
	public static BpClasses$BpJourneyInfo createFromRepeatConnection(FavHistDb.FjRecord fj, IpwsBuyProcess$IpwsRepeatConnection rc)
	{
		ImmutableList.Builder<CmnCommon$ITrainIdDepArr> trains = ImmutableList.builder();
		// Each train entry is cast to the simple train info type, so any other subtype throws
		// ClassCastException; the first TrainIdDepArr argument is fixed to
		// MIN_VALUE_DATE_MIDNIGHT_UTC for every train.
		for(IpwsJourneys$IpwsConnectionTrainInfoBase tiBase : rc.aoTrains)
		{
			IpwsJourneys$IpwsConnectionTrainInfoSimple ti = (IpwsJourneys$IpwsConnectionTrainInfoSimple)tiBase;
			trains.add(new CmnCommon$TrainIdDepArr(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, ti.sNum1, ti.iStationKey1, ti.sStationName1, ti.dtDateTime1, 
					ti.iStationKey2, ti.sStationName2, ti.dtDateTime2, ti.oTransportDetail));
		}
		
		// Journeys rebuilt this way carry no wasInfo; handle and id come from the repeat
		// connection.
		return new BpClasses$BpJourneyInfo(fj, rc.iHandle, rc.iID, trains.build(), null);
	}
}

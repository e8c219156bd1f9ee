/*
 * Identifies a train run by number, one station key and one time at that station, flagged as
 * arrival or departure, plus an optional timetable last day and a transport detail. It locates the
 * trip in native timetable data, builds the IPWS train id string, and serializes itself in a fixed
 * field order. Equality and hashing ignore optTtLastDay.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainInfo;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CmnCommon$TrainId extends CmnCommon$TrainIdBase implements CmnCommon$ITrainId
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$TrainId>() {
		@Override public CmnCommon$TrainId create(ApiDataIO$ApiDataInput in) { return new CmnCommon$TrainId(in); }
		@Override public CmnCommon$TrainId[] newArray(int size) { return new CmnCommon$TrainId[size]; }
	};
	
	/**
	 * A value equal to TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC means no last day, which
	 * generateIpwsTrainId writes as 0.
	 */
	private final DateMidnight optTtLastDay;
	private final String trainNumber;
	private final long stationKey;
	private final DateTime dateTime;
	/**
	 * True when dateTime is an arrival at stationKey, false when it is a departure.
	 */
	private final boolean dateTimeIsArr;
	private final IpwsJourneys$IpwsTransportDetail transportDetail;

	
	public CmnCommon$TrainId(DateMidnight optTtLastDay, String trainNumber, long stationKey, DateTime dateTime, boolean dateTimeIsArr, IpwsJourneys$IpwsTransportDetail transportDetail)
	{
		this.optTtLastDay = optTtLastDay;
		this.trainNumber = trainNumber;
		this.stationKey = stationKey;
		this.dateTime = dateTime;
		this.dateTimeIsArr = dateTimeIsArr;
		this.transportDetail = transportDetail;
	}


	public CmnCommon$TrainId(IpwsTrains$IpwsTrainInfo trainInfo, boolean dateTimeIsArr)
	{
		// Built from IPWS train info, which carries no timetable last day, so the minimum sentinel
		// is stored.
		this.optTtLastDay = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		this.trainNumber = trainInfo.sNum1;
		this.stationKey = trainInfo.iRefStKey;
		this.dateTime = trainInfo.dtRefTime;
		this.dateTimeIsArr = dateTimeIsArr;
		this.transportDetail = trainInfo.oTransportDetail;
	}
	


	/**
	 * Fields are read in the order save writes them.
	 */
	public CmnCommon$TrainId(ApiDataIO$ApiDataInput in)
	{
		this.optTtLastDay = in.readDateMidnight();
		this.trainNumber = in.readString();
		this.stationKey = in.readLong();
		this.dateTime = in.readDateTime();
		this.dateTimeIsArr = in.readBoolean();
		// When the stored data's app version code is at most 210, no transport detail is read and
		// DEFAULT is used.
		this.transportDetail = in.getDataAppVersionCode() <= 210 ? IpwsJourneys$IpwsTransportDetail.DEFAULT : (IpwsJourneys$IpwsTransportDetail)in.readObject(IpwsJourneys$IpwsTransportDetail.CREATOR); 
	}
	


	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.write(optTtLastDay);
		dest.write(trainNumber);
		dest.write(stationKey);
		dest.write(dateTime);
		dest.write(dateTimeIsArr);
		dest.write(transportDetail, flags);
	}
	
		

	public DateMidnight getOptTtLastDay()
	{
		return this.optTtLastDay;
	}
	
	public String getTrainNumber()
	{
		return this.trainNumber;
	}
	
	public long getStationKey()
	{
		return stationKey;
	}
	
	
	public DateTime getDateTime()
	{
		return this.dateTime;
	}

	
	public boolean getDateTimeIsArr()
	{
		return this.dateTimeIsArr;
	}
	
	
	public IpwsJourneys$IpwsTransportDetail getTransportDetail()
	{
		return this.transportDetail;
	}



	@Override
	public int hashCode()
	{
		int result = 17;
				
		result = 29 * result + EqualsUtils.hashCodeCheckNull(trainNumber);
		// Folds the long key into an int by XOR of its high and low halves, as Long.hashCode does.
		result = 29 * result + (int)(stationKey ^ (stationKey >>> 32));
		result = 29 * result + EqualsUtils.hashCodeCheckNull(dateTime);
		result = 29 * result + (dateTimeIsArr ? 1 : 0);
		result = 29 * result + EqualsUtils.hashCodeCheckNull(transportDetail);
		
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof CmnCommon$TrainId))
			return false;

		CmnCommon$TrainId o = (CmnCommon$TrainId)obj;
		
		if (!EqualsUtils.equalsCheckNull(this.trainNumber, o.trainNumber)) return false;
		if (this.stationKey != o.stationKey) return false;
		if (!EqualsUtils.equalsCheckNull(this.dateTime, o.dateTime)) return false;
		if (this.dateTimeIsArr != o.dateTimeIsArr) return false;
		if (!EqualsUtils.equalsCheckNull(this.transportDetail, o.transportDetail)) return false;
				
		return true;
	}

	
	
	
	/**
	 * An arrival id searches only toward station 2, and a departure id only from station 1. The
	 * unused side gets key 0 and the minimum time sentinel, which the base method turns into mode
	 * 2 or mode 1.
	 */
	public CppTrips.CppTripSection getCppTripSection(CppCommon$CppContextWrp ctx, CppGroups$CppGroup ttTrain)
	{
		if (dateTimeIsArr)
			return getCppTripSection(ctx, ttTrain, 0, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC, stationKey, dateTime);
		else
			return getCppTripSection(ctx, ttTrain, stationKey, dateTime, 0, TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC);
	}
	
	
	/**
	 * The unused side gets key 0 and minutes -1. For an arrival at 00:00, the base method shifts
	 * the date back a day and writes 1440 minutes.
	 */
	public String generateIpwsTrainId()
	{
		if (dateTimeIsArr)
			return generateIpwsTrainId(transportDetail, dateTime.toDateMidnight(), 0, -1, stationKey, dateTime.getMinuteOfDay());
		else
			return generateIpwsTrainId(transportDetail, dateTime.toDateMidnight(), stationKey, dateTime.getMinuteOfDay(), 0, -1);
	}

	
	/**
	 * Copy that keeps the same time of day on the given date; all other fields are kept.
	 */
	public CmnCommon$TrainId clone(DateMidnight datMid)
	{
		return new CmnCommon$TrainId(optTtLastDay, trainNumber, stationKey, dateTime.withDate(datMid.getYear(), datMid.getMonthOfYear(), datMid.getDayOfMonth()), dateTimeIsArr, transportDetail);
	}
		
	
	@Override
	public CmnCommon$TrainId createTrainId()
	{
		// Already in single-station form, so the instance itself is returned.
		return this;
	}
	


}

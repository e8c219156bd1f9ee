/*
 * Identifies a train leg by train number, a departure from station 1 and an arrival at station 2,
 * with station names, an optional timetable last day and a transport detail. It can be built from
 * IPWS connection data, from a native timetable trip between two stop indexes, or from serialized
 * data. It serves the single-station CmnCommon$ITrainId view through its departure side. Equality
 * and hashing skip the station names and the last day, and generateIpwsConnId joins the IPWS ids
 * of several legs into one connection id.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfoBase;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;

import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CmnCommon$TrainIdDepArr extends CmnCommon$TrainIdBase implements CmnCommon$ITrainIdDepArr
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<CmnCommon$TrainIdDepArr>() {
		@Override public CmnCommon$TrainIdDepArr create(ApiDataIO$ApiDataInput in) { return new CmnCommon$TrainIdDepArr(in); }
		@Override public CmnCommon$TrainIdDepArr[] newArray(int size) { return new CmnCommon$TrainIdDepArr[size]; }
	};
	
	/**
	 * A value equal to TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC means no last day, which
	 * generateIpwsTrainId writes as 0.
	 */
	private final DateMidnight optTtLastDay;
	private final String trainNumber;
	private final long stationKey1;
	private final String stationName1;
	private final DateTime dateTimeDep1;
	private final long stationKey2;
	private final String stationName2;
	private final DateTime dateTimeArr2;	
	private final IpwsJourneys$IpwsTransportDetail transportDetail;

	
	public CmnCommon$TrainIdDepArr(DateMidnight optTtLastDay, String trainNumber, long stationKey1, String stationName1, DateTime dateTimeDep1, long stationKey2, String stationName2, DateTime dateTimeArr2, IpwsJourneys$IpwsTransportDetail transportDetail)
	{
		this.optTtLastDay = optTtLastDay;
		this.trainNumber = trainNumber;
		this.stationKey1 = stationKey1;
		this.stationName1 = stationName1;
		this.dateTimeDep1 = dateTimeDep1;
		this.stationKey2 = stationKey2;
		this.stationName2 = stationName2;
		this.dateTimeArr2 = dateTimeArr2;
		this.transportDetail = transportDetail;
	}
	
	

	public CmnCommon$TrainIdDepArr(IpwsJourneys$IpwsConnectionTrainInfoBase trainInfo)
	{
		// IPWS connection data holds no timetable last day, so the minimum sentinel is used.
		this.optTtLastDay = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		this.trainNumber = trainInfo.sNum1;
		this.stationKey1 = trainInfo.iStationKey1;
		this.stationName1 = trainInfo.sStationName1;
		this.dateTimeDep1 = trainInfo.dtDateTime1;
		this.stationKey2 = trainInfo.iStationKey2;
		this.stationName2 = trainInfo.sStationName2;
		this.dateTimeArr2 = trainInfo.dtDateTime2;		
		this.transportDetail = trainInfo.oTransportDetail;
	}
	
	
	/**
	 * Reads the leg from a native timetable trip: the last day of the trip's timetable and the
	 * trip number at stop 1. For both stop indexes it reads the stop id and full name. The times
	 * are built from datMid plus the out time at stop 1 and the in time at stop 2.
	 */
	public CmnCommon$TrainIdDepArr(CppCommon$CppContextWrp cppTrainInfo, CppTrips.CppTrip trip, int tripStopInd1, int tripStopInd2, DateMidnight datMid)
	{
		this.optTtLastDay = trip.getTt().getLastDay();
		this.trainNumber = trip.getTripNumber(cppTrainInfo, tripStopInd1);
		this.stationKey1 = CppPlaces$CppGroupPoi.getStopId(cppTrainInfo, trip.getTt(), trip.getTripStopStopInd(cppTrainInfo, tripStopInd1));
		this.stationName1 = trip.getTripStopGroupPoi(cppTrainInfo, tripStopInd1).getFullName(cppTrainInfo);
		this.dateTimeDep1 = CppUtils$CppDateTimeUtils.getDateTime(datMid, WrpTtComp.WrpTrips.WrpStops.getOutTime(trip.getTt().getTtComp(cppTrainInfo).getPointer(), trip.getTripInd(), tripStopInd1));
		this.stationKey2 = CppPlaces$CppGroupPoi.getStopId(cppTrainInfo, trip.getTt(), trip.getTripStopStopInd(cppTrainInfo, tripStopInd2));
		this.stationName2 = trip.getTripStopGroupPoi(cppTrainInfo, tripStopInd2).getFullName(cppTrainInfo);
		this.dateTimeArr2 = CppUtils$CppDateTimeUtils.getDateTime(datMid, WrpTtComp.WrpTrips.WrpStops.getInTime(trip.getTt().getTtComp(cppTrainInfo).getPointer(), trip.getTripInd(), tripStopInd2));
		// This constructor has no transport detail to take, so DEFAULT is stored.
		this.transportDetail = IpwsJourneys$IpwsTransportDetail.DEFAULT;
	}
	

	/**
	 * Fields are read in the order save writes them; the names are serialized even though equality
	 * ignores them.
	 */
	public CmnCommon$TrainIdDepArr(ApiDataIO$ApiDataInput in)
	{
		this.optTtLastDay = in.readDateMidnight();
		this.trainNumber = in.readString();
		this.stationKey1 = in.readLong();
		this.stationName1 = in.readString();
		this.dateTimeDep1 = in.readDateTime();
		this.stationKey2 = in.readLong();
		this.stationName2 = in.readString();
		this.dateTimeArr2 = in.readDateTime();
		// Data whose app version code is at most 210 has no transport detail field and gets
		// DEFAULT.
		this.transportDetail = in.getDataAppVersionCode() <= 210 ? IpwsJourneys$IpwsTransportDetail.DEFAULT : (IpwsJourneys$IpwsTransportDetail)in.readObject(IpwsJourneys$IpwsTransportDetail.CREATOR); 
	}
	


	/**
	 * The field order here is the stream format read by the constructor above, so changing one
	 * requires changing the other.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.write(optTtLastDay);
		dest.write(trainNumber);
		dest.write(stationKey1);
		dest.write(stationName1);
		dest.write(dateTimeDep1);
		dest.write(stationKey2);
		dest.write(stationName2);
		dest.write(dateTimeArr2);
		dest.write(transportDetail, flags);
	}
	
		

	@Override
	public DateMidnight getOptTtLastDay()
	{
		return this.optTtLastDay;
	}
	
	@Override
	public String getTrainNumber()
	{
		return this.trainNumber;
	}
	
	@Override	
	public long getStationKey1()
	{
		return stationKey1;
	}
	
	@Override
	public String getStationName1()
	{
		return stationName1;
	}
	
	
	@Override
	public DateTime getDateTimeDep1()
	{
		return this.dateTimeDep1;
	}

	
	@Override
	public long getStationKey2()
	{
		return stationKey2;
	}
	
	
	@Override
	public String getStationName2()
	{
		return stationName2;
	}
	
	
	@Override
	public DateTime getDateTimeArr2()
	{
		return this.dateTimeArr2;
	}
	

	@Override
	public IpwsJourneys$IpwsTransportDetail getTransportDetail()
	{
		return this.transportDetail;
	}


	@Override
	public int hashCode()
	{
		int result = 17;
				
		result = 29 * result + EqualsUtils.hashCodeCheckNull(trainNumber);
		// Long keys are folded as in Long.hashCode; the fields hashed match those compared in
		// equals.
		result = 29 * result + (int)(stationKey1 ^ (stationKey1 >>> 32));
		result = 29 * result + EqualsUtils.hashCodeCheckNull(dateTimeDep1);
		result = 29 * result + (int)(stationKey2 ^ (stationKey2 >>> 32));
		result = 29 * result + EqualsUtils.hashCodeCheckNull(dateTimeArr2);
		result = 29 * result + EqualsUtils.hashCodeCheckNull(transportDetail);
		
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof CmnCommon$TrainIdDepArr))
			return false;

		CmnCommon$TrainIdDepArr o = (CmnCommon$TrainIdDepArr)obj;
		
		// Two legs with the same train, stations, times and transport detail are equal even if
		// their names or last days differ.
		if (!EqualsUtils.equalsCheckNull(this.trainNumber, o.trainNumber)) return false;
		if (this.stationKey1 != o.stationKey1) return false;
		if (!EqualsUtils.equalsCheckNull(this.dateTimeDep1, o.dateTimeDep1)) return false;
		if (this.stationKey2 != o.stationKey2) return false;
		if (!EqualsUtils.equalsCheckNull(this.dateTimeArr2, o.dateTimeArr2)) return false;
		if (!EqualsUtils.equalsCheckNull(this.transportDetail, o.transportDetail)) return false;
				
		return true;
	}

	
	
	
	/**
	 * The single-station view uses the departure at station 1, so getStationKey, getDateTime and
	 * getDateTimeIsArr all describe the same point.
	 */
	@Override
	public long getStationKey()
	{
		return stationKey1;
	}
	
	@Override
	public boolean getDateTimeIsArr()
	{
		return false;
	}

	@Override
	public DateTime getDateTime()
	{
		return this.dateTimeDep1;
	}

	
	@Override
	public CppTrips.CppTripSection getCppTripSection(CppCommon$CppContextWrp ctx, CppGroups$CppGroup ttTrain)
	{
		// Passes both stations with real times, so the base search runs in mode 0 unless station
		// 2's key is 0 or its time is the minimum sentinel.
		return getCppTripSection(ctx, ttTrain, stationKey1, dateTimeDep1, stationKey2, dateTimeArr2);
	}
	

	
	@Override
	public String generateIpwsTrainId()
	{		
		// The OLE date comes from the departure day only, and the arrival is written as its own
		// minute of day. So an arrival after midnight gives mins2 smaller than mins1: 23:30 to
		// 00:40 gives 1410 and 40.
		return generateIpwsTrainId(transportDetail, dateTimeDep1.toDateMidnight(), stationKey1, dateTimeDep1.getMinuteOfDay(), stationKey2, dateTimeArr2.getMinuteOfDay());
	}

	
	@Override
	public CmnCommon$TrainId createTrainId() {
		// Drops the arrival side and keeps a departure-flagged TrainId at station 1.
		return new CmnCommon$TrainId(optTtLastDay, trainNumber, stationKey1, dateTimeDep1, false, transportDetail);
	}

	
	/**
	 * Each item must implement CmnCommon$ITrainIdDepArr. The ids are concatenated with no
	 * separator, relying on each one starting with ~; an empty list yields an empty string.
	 */
	public static String generateIpwsConnId(List connIdItems)
	{
		StringBuilder ipwsConnId = new StringBuilder();
		for (Object item : connIdItems)
			ipwsConnId.append(((CmnCommon$ITrainIdDepArr)item).generateIpwsTrainId());
		
		return ipwsConnId.toString();
	}

}

/*
 * Shared logic for train identifiers: finding their trip section in native timetable data and
 * formatting an IPWS train id. Subclasses supply the station keys and times, and provide the train
 * number and last day through the CmnCommon$ITrainId getters.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.cpp.CppUtils$CppStringUtils;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.tt.cg.an.wrp.Utility$JniInt;
import com.bellenor.tt.cg.an.wrp.Utility$JniLong;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpTrip;
import com.bellenor.tt.cg.an.wrp.WrpGroups$WrpGroupComp;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public abstract class CmnCommon$TrainIdBase extends ApiBase$ApiParcelable implements CmnCommon$ITrainId
{	
	protected CppTrips.CppTripSection getCppTripSection(CppCommon$CppContextWrp ctx, CppGroups$CppGroup ttTrain, long stationKey1, DateTime dateTime1, long stationKey2, DateTime dateTime2)
	{
		// Runs inside a disposer block, so native objects registered with cd (here the train
		// number string) are released when the block ends.
		return CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows<CppTrips.CppTripSection>()
		{
			@Override
			public CppTrips.CppTripSection using(CppNatObjects$CppDisposer cd)
			{
				Utility$JniLong tripPtr = new Utility$JniLong();
				Utility$JniInt tripStopInd1 = new Utility$JniInt();
				Utility$JniInt tripStopInd2 = new Utility$JniInt();
				Utility$JniInt tripDat = new Utility$JniInt();
				
				// 0 = from station 1 to station 2, 1 = from station 1 only, 2 = to station 2 only
				int mode;
				// A minimum-time dateTime1 selects the arrival-only search. A nonzero station 2
				// with a real time selects the full section, and anything else selects
				// departure-only. The chosen primary key is narrowed to int, as stationKey2 is in
				// mode 0.
				if (dateTime1.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC))
					mode = 2;
				else if (stationKey2 != 0 && !dateTime2.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC))
					mode = 0;
				else
					mode = 1;
				
				WrpGroups$WrpGroupComp.findTrip(ttTrain.getGroupComp(ctx).getPointer(),
					cd.addP(CppUtils$CppStringUtils.create(getTrainNumber())), 
					2,
					0,
					(int)(mode == 2 ? stationKey2 : stationKey1), 
					CppUtils$CppDateTimeUtils.getCppDateTime(mode == 2 ? dateTime2 : dateTime1),
					mode == 0 ? (int)stationKey2 : 0, 
					mode == 0 ? CppUtils$CppDateTimeUtils.getCppDateTime(dateTime2) : 0, 
					mode,
					tripPtr,
					tripStopInd1,
					tripStopInd2,
					tripDat);
				
				// The Java trip section is built from the native trip pointer before that pointer
				// is disposed below, so this order must stay.
				CppTrips.CppTripSection cppTripSection = new CppTrips.CppTripSection(
					CppTrips.CppTrip.createFromPtr(ctx, ttTrain, tripPtr.value),
					tripStopInd1.value,
					tripStopInd2.value,
					CppUtils$CppDateTimeUtils.getDateFromCpp(tripDat.value));
				
				WrpCommon$WrpTrip.dispose(tripPtr.value);
				
				return cppTripSection;
			}
		});
	}
	
	
	
	
	
	protected String generateIpwsTrainId(IpwsJourneys$IpwsTransportDetail transportDetail, DateMidnight oleDate, long stationKey1, int mins1, long stationKey2, int mins2)
	{
		// Needs at least one station key and one time; otherwise it throws
		// IllegalArgumentException.
		if (stationKey1 == 0 && stationKey2 == 0)
			throw new IllegalArgumentException("No valid station (1 or 2)");
		
		if (mins1 == -1 && mins2 == -1)
			throw new IllegalArgumentException("No valid station (1 or 2)");
		
		// An arrival-only id at minute 0 is written as minute 1440 of the previous day. For
		// example, an arrival at 00:00 on day D becomes date D-1 with mins2 1440.
		if (stationKey1 == 0 && mins2 == 0)
		{
			oleDate = oleDate.minusDays(1);
			mins2 = 24 * 60;
		}
		
		StringBuilder sb = new StringBuilder();				
		// The id starts with ~ followed by category, subcategory and 0. Then come the last day (0
		// when unset), the train number, the OLE date, and the key and minutes for each station,
		// all joined by bars. The leading ~ also separates ids that generateIpwsConnId
		// concatenates.
		appendIdComp(sb, "~" + transportDetail.iTrCat + "|" + transportDetail.iTrSubCat + "|" + "0");
		appendIdComp(sb, getOptTtLastDay().equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC) ? 0 : IpwsUtils.convertDateToIpwsOleDate(getOptTtLastDay()));
		appendIdComp(sb, getTrainNumber());
		appendIdComp(sb, IpwsUtils.convertDateToIpwsOleDate(oleDate));				
		appendIdComp(sb, stationKey1);
		appendIdComp(sb, mins1);
		appendIdComp(sb, stationKey2);
		appendIdComp(sb, mins2);
		
		return sb.toString();
	}

	
	
	
	
	private static void appendIdComp(StringBuilder sb, int value) { appendIdComp(sb, String.valueOf(value)); }
	private static void appendIdComp(StringBuilder sb, long value) { appendIdComp(sb, String.valueOf(value)); }
	/**
	 * Adds a bar before every component except the first.
	 */
	private static void appendIdComp(StringBuilder sb, String value) {
		if (sb.length() > 0)
			sb.append("|");
		sb.append(value);
	}
}

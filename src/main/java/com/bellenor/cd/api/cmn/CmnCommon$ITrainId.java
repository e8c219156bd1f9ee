/*
 * Common view of a train identifier that can locate its trip section in native timetable data and
 * produce an IPWS train id string. CmnCommon$TrainId and CmnCommon$TrainIdDepArr both implement
 * it, and createTrainId reduces either one to the single-station form.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.liban.base.ApiBase$IApiParcelable;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public interface CmnCommon$ITrainId extends ApiBase$IApiParcelable
{
	DateMidnight getOptTtLastDay();
	String getTrainNumber();
	long getStationKey();
	DateTime getDateTime();
	boolean getDateTimeIsArr();
	IpwsJourneys$IpwsTransportDetail getTransportDetail();
	
	CppTrips.CppTripSection getCppTripSection(CppCommon$CppContextWrp ctx, CppGroups$CppGroup ttTrain);
	String generateIpwsTrainId();
	CmnCommon$TrainId createTrainId();
}

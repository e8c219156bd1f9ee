/*
 * Train identifier with a departure at station 1 and an arrival at station 2, each with key, name
 * and time.
 */
package com.bellenor.cd.api.cmn;

import org.joda.time.DateTime;

public interface CmnCommon$ITrainIdDepArr extends CmnCommon$ITrainId
{
	long getStationKey1();
	String getStationName1();
	DateTime getDateTimeDep1();		
	long getStationKey2();
	String getStationName2();
	DateTime getDateTimeArr2();
}

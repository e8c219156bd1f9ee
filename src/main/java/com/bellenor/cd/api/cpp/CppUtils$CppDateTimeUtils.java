/*
 * Converts between native integer date, time and duration encodings and Joda types, doing the
 * decoding and encoding through native calls. A negative native value maps to a MIN_VALUE
 * sentinel, and the date and date-time sentinels map back to -1, so a missing value survives a
 * round trip.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.tt.cg.an.wrp.Utility$JniInt;
import com.bellenor.tt.cg.an.wrp.WrpUtility;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public abstract class CppUtils$CppDateTimeUtils {
	/**
	 * The native call fills day, month and year through out-parameters.
	 */
	public static DateMidnight getDateFromCpp(int cppDate) {		
		if (cppDate < 0) {
			return TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		}
		
		int day, month, year;
		Utility$JniInt dayRef = new Utility$JniInt();
		Utility$JniInt monthRef = new Utility$JniInt();
		Utility$JniInt yearRef = new Utility$JniInt();
		
		WrpUtility.getDate_DMY(cppDate, dayRef, monthRef, yearRef);
	
		day = dayRef.value;
		month = monthRef.value;
		year = yearRef.value;

		return new DateMidnight(year, month, day);
	}
	
	/**
	 * Builds the result in the current time zone with seconds and milliseconds set to 0.
	 */
	public static DateTime getDateTimeFromCpp(int cppDateTime) {		
		if (cppDateTime < 0) {
			return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		}
		
		int day, month, year, hour, minute;
		Utility$JniInt dayRef = new Utility$JniInt();
		Utility$JniInt monthRef = new Utility$JniInt();
		Utility$JniInt yearRef = new Utility$JniInt();
		Utility$JniInt hourRef = new Utility$JniInt();
		Utility$JniInt minuteRef = new Utility$JniInt();
		
		WrpUtility.getDateTime_DMY_HM(cppDateTime, dayRef, monthRef, yearRef, hourRef, minuteRef);
	
		day = dayRef.value;
		month = monthRef.value;
		year = yearRef.value;
		hour = hourRef.value;
		minute = minuteRef.value;

		return TimeAndDistanceUtils.getDateTimeWtCurrentTimeZone(year, month, day, hour, minute, 0, 0);
	}
	
	/**
	 * The native value counts minutes; getTimeSpan32FromCpp below takes seconds.
	 */
	public static Duration getTimeSpanFromCpp(int cppTimeSpanMin) {
		if (cppTimeSpanMin < 0) {
			return TimeAndDistanceUtils.MIN_VALUE_DURATION;
		}
		return Duration.standardMinutes(cppTimeSpanMin);
	}
	
	public static Duration getTimeSpan32FromCpp(int cppTimeSpanSec) {
		if (cppTimeSpanSec < 0) {
			return TimeAndDistanceUtils.MIN_VALUE_DURATION;
		}	
		return Duration.standardSeconds(cppTimeSpanSec);
	}
	
	public static int getCppDate(DateMidnight dm) {
		// Only the sentinel is checked. Any other date is encoded natively from day, month and
		// year.
		if (dm.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) {
			return -1;
		}		
		return WrpUtility.getDMY_Date(dm.getDayOfMonth(), dm.getMonthOfYear(), dm.getYear());
	}
	
	public static int getCppDateTime(DateTime dt) {
		if (dt.equals(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
			return -1;
		}	
	
		return WrpUtility.getDMY_HM_DateTime(dt.getDayOfMonth(), dt.getMonthOfYear(), dt.getYear(), 
				dt.getHourOfDay(), dt.getMinuteOfHour());
	}
	
	/**
	 * Shifts the minute count into the range 0 to 1439 by moving the date. For example, -30 on the
	 * 10th becomes 1410 on the 9th, which is 23:30, and 1500 becomes 60 on the next day, which is
	 * 01:00. After this the trailing plusDays always adds 0.
	 */
	public static DateTime getDateTime(DateMidnight date, int trainTimeInMin) {
		while (trainTimeInMin < 0) { trainTimeInMin += 24 * 60; date = date.plusDays(-1); }
		while (trainTimeInMin >= 24 * 60) { trainTimeInMin -= 24 * 60; date = date.plusDays(1); }

		return TimeAndDistanceUtils.getDateTimeWtCurrentTimeZone(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(),
				trainTimeInMin / 60, trainTimeInMin % 60, 0, 0).plusDays(trainTimeInMin / (24 * 60));
	}
}

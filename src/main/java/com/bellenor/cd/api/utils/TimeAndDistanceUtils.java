/*
 * Formats dates, times, durations, distances and byte sizes for display, and moves Joda values
 * between zones by copying wall-clock fields. getAuxValues builds the locale-dependent date
 * formats and the yesterday/today/tomorrow dates, and caches them in one static AuxValues. The
 * cache is rebuilt when the local day or the configuration locale changes. Rebuilding, and each
 * formatting call with the cached SimpleDateFormat instances, run under auxValuesLock because
 * those formatters keep mutable state. The minimum and maximum constants serve as markers for
 * absent values, for example the result of parsing an empty JSON date.
 */
package com.bellenor.cd.api.utils;

import android.content.Context;

import com.bellenor.cd.api.R$string;
import com.bellenor.liban.utils.EqualsUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class TimeAndDistanceUtils {
    
    /**
     * Midnight UTC on 1 January of year 0; it is what IpwsUtils returns when a JSON date is empty.
     */
    public static final DateTime MIN_VALUE_DATE_TIME_UTC = new DateTime(0, 1, 1, 0, 0, 0, DateTimeZone.UTC);
    public static final DateMidnight MIN_VALUE_DATE_MIDNIGHT_UTC = new DateMidnight(0, 1, 1, DateTimeZone.UTC);
    /**
     * Duration of Long.MIN_VALUE milliseconds, the smallest value a Duration can hold.
     */
    public static final Duration MIN_VALUE_DURATION = new Duration(Long.MIN_VALUE);
    public static final DateTime MAX_VALUE_DATE_TIME_UTC = new DateTime(Long.MAX_VALUE, DateTimeZone.UTC);
    public static final DateMidnight MAX_VALUE_DATE_MIDNIGHT_UTC = new DateMidnight(Long.MAX_VALUE, DateTimeZone.UTC);

    
    /**
     * Target zone of cloneWtCzTimeTone and of JSON parsing when forceCzTimeZone is set.
     */
    public static final DateTimeZone CZ_TIME_ZONE = DateTimeZone.forID("Europe/Prague");
	
	/**
	 * Cache of the formats and neighbouring dates for the current day and locale; it is read and
	 * replaced only under auxValuesLock.
	 */
	private static AuxValues auxValuesStatic;
	/**
	 * Shared one-decimal formatter, e.g. 1.5 is printed as "1.5".
	 */
	private static final DecimalFormat oneDigitAfterDecPoint = new DecimalFormat("0.0");
	private static final Object auxValuesLock = new Object();
	
	private static AuxValues getAuxValues(Context context) {
		synchronized (auxValuesLock) {
			// Today is taken in the default zone, and the cached yesterday, today and tomorrow are
			// derived from it.
			DateMidnight today = new DateMidnight();
			
			Locale locale = context.getResources().getConfiguration().locale;
			// The locale falls back from the configuration to the JVM default and then to English,
			// so the cache key is never null.
			if (locale == null) {
				locale = Locale.getDefault();
				if (locale == null) locale = Locale.ENGLISH;
			}
			
			// Rebuilt on first use, after midnight passes, or when the configuration locale
			// changes.
			if (auxValuesStatic == null
				|| !EqualsUtils.equalsCheckNull(auxValuesStatic.today, today)
				|| !EqualsUtils.equalsCheckNull(auxValuesStatic.dateTimeLocale, locale)) {
				SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
				// Removes the year and its neighbouring separators, e.g. "M/d/yy" becomes "M/d"
				// and "yy-MM-dd" becomes "MM-dd", before the short weekday is prefixed.
				final String dateFormatWoYear = dateFormat.toPattern().replaceAll("[\\-/]*y+[^\\p{Alpha}']*", "");
				dateFormat.applyPattern("EEE " + dateFormatWoYear);
				
				SimpleDateFormat dateFormatNoDayOfWeek = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
				dateFormatNoDayOfWeek.applyPattern(dateFormatWoYear);
				
				SimpleDateFormat dateFormatNoDayOfWeekNoLeadingZeros = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
				// Drops the zero padding, e.g. "dd.MM." becomes "d.M.".
				dateFormatNoDayOfWeekNoLeadingZeros.applyPattern(dateFormatWoYear.replace("dd", "d").replace("MM", "M"));
				
				SimpleDateFormat dateFormatWithYear = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
				final String pa = dateFormatWithYear.toPattern();
				dateFormatWithYear.applyPattern(pa.replaceAll("y+", "yyyy"));
				
				// Joda formatters cannot be changed after creation, so this one is used outside
				// the lock in getTimeToString.
				DateTimeFormatter timeFormatAmPm = DateTimeFormat.forPattern("hh:mm a").withLocale(locale);
				auxValuesStatic = new AuxValues(
						locale,
						dateFormat,
						dateFormatNoDayOfWeek,
						dateFormatNoDayOfWeekNoLeadingZeros,
						dateFormatWithYear,
						timeFormatAmPm,
						today.minusDays(1),
						today,
						today.plusDays(1));
			}
			
			return auxValuesStatic;
		}		
	}
	
    public static String getDateToString(Context context, DateTime dateTime, boolean allowYesterdayTodayTomorrowString) {
        return getDateToString(context, dateTime.toDateMidnight(), allowYesterdayTodayTomorrowString);
    }
    
    public static String getDateToString(Context context, DateMidnight date) {
    	return getDateToString(context, date, true);
    }
    
    public static String getDateToString(Context context, DateMidnight date, boolean allowYesterdayTodayTomorrowString) {    	
    	AuxValues auxV = getAuxValues(context);
    	
    	if (allowYesterdayTodayTomorrowString) {
    		// isEqual compares instants, so only a midnight in the default zone matches the cached
    		// days.
    		if (date.isEqual(auxV.today)) return context.getString(R$string.today);
    		if (date.isEqual(auxV.yesterday)) return context.getString(R$string.yesterday);
    		if (date.isEqual(auxV.tomorrow)) return context.getString(R$string.tomorrow);
    	}
		
        synchronized (auxValuesLock) {
            // Converting through LocalDate gives a java.util.Date at default-zone midnight, so the
            // same calendar day is printed whatever the zone of date.
            return auxV.dateFormat.format(date.toLocalDate().toDate());
        }
    }
    
    /** Retezec datumu bez dne v tydnu<br>
     *  
     */
    public static String getDateToStringNoDayOfWeek(Context context, DateMidnight date) {
    	return getDateToStringNoDayOfWeek(context, date, false);
    }
    
    public static String getDateToStringNoDayOfWeek(Context context, DateMidnight date, boolean skipLeadingZeros) {
    	AuxValues auxV = getAuxValues(context);
    	SimpleDateFormat df = skipLeadingZeros ? auxV.dateFormatNoDayOfWeekNoLeadingZeros : auxV.dateFormatNoDayOfWeek;
    	synchronized (auxValuesLock) {
    		return df.format(date.toLocalDate().toDate());
    	}
    }
    
    public static String getDateToStringDDMMYYYY(Context context, DateMidnight date) {
    	// Fixed pattern that does not depend on the locale, e.g. "05. 03. 2021".
    	return date.toString("dd. MM. YYYY");
    }
    
	/** CLONNOVACI FUNKCE<br>.
	 *  
	 *  
	 */
    public static DateMidnight cloneWtUTC(DateMidnight source) {
    	// Keeps the calendar day and moves it to UTC midnight, so the instant changes by the zone
    	// offset.
    	return new DateMidnight(source.getYear(), source.getMonthOfYear(), source.getDayOfMonth(), DateTimeZone.UTC);
    }
    
    public static DateTime roundUpToFiveMinutes(DateTime time) {
    	// Integer arithmetic rounds the minute up to a multiple of five, e.g. 7 becomes 10 and 10
    	// stays 10. Minute 56 gives 60, which rolls into the next hour at minute 0.
    	int minutes = (time.getMinuteOfHour() + 4) / 5 * 5;
    	if (minutes == 60) {
    		time = time.plusHours(1);
    		minutes = 0;
    	}
    	// Seconds and millis are cleared, so 10:10:30 becomes 10:10:00 even though the minute did
    	// not change.
    	return time.withMinuteOfHour(minutes).withSecondOfMinute(0).withMillisOfSecond(0);
    }
    
	/** CAS A DATUM<br>.
	 *  
	 *  
	 */
    public static String getTimeToString(Context context, DateTime time) {
    	// The system 24-hour setting decides between "HH:mm" and the locale's 12-hour format.
    	if (android.text.format.DateFormat.is24HourFormat(context))
    		return getTimeToStringHHMM(time);
    	else
    		return TimeAndDistanceUtils.getAuxValues(context).timeFormatAmPm.print(time).replace("dopoledne", "AM").replace("vorm.", "AM").replace("odpoledne", "PM").replace("nachm.", "PM");
    }
    
    /**
     * @return "11:46"
     */
    public static String getTimeToStringHHMM(DateTime time) {
    	return time.toString("HH:mm");
    }
    
    public static String getDateTimeToString(Context context, DateTime dateTime, boolean allowYesterdayTodayTomorrowString) {
        return getDateToString(context, dateTime, allowYesterdayTodayTomorrowString) + ", " + getTimeToString(context, dateTime);
    }
    
    public static String getDateTimeToStringDDMMYYYY_HHMM(Context context, DateTime dateTime) {
    	return new StringBuilder()
			.append(getDateToStringDDMMYYYY(context, dateTime.toDateMidnight()))
			.append(" ")
			.append(getTimeToString(context, dateTime))
			.toString();
    }
    
    

    public static DateTime cloneWtUTC(DateTime source) {
        return new DateTime(source.getYear(), source.getMonthOfYear(), source.getDayOfMonth(), source.getHourOfDay(), source.getMinuteOfHour(), source.getSecondOfMinute(), source.getMillisOfSecond(), DateTimeZone.UTC);
    }

    public static DateTime cloneWtCurrentTimeZone(DateTime source) {
        // Goes through getDateTimeWtCurrentTimeZone so that a wall-clock time missing in the
        // default zone does not throw.
        return getDateTimeWtCurrentTimeZone(source.getYear(), source.getMonthOfYear(), source.getDayOfMonth(), source.getHourOfDay(), source.getMinuteOfHour(), source.getSecondOfMinute(), source.getMillisOfSecond());
    }
    
    public static DateTime cloneWtCzTimeTone(DateTime source) {
        return new DateTime(source.getYear(), source.getMonthOfYear(), source.getDayOfMonth(), source.getHourOfDay(), source.getMinuteOfHour(), source.getSecondOfMinute(), source.getMillisOfSecond(), CZ_TIME_ZONE);
    }

    public static DateTime getDateTimeWtCurrentTimeZone(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, int secondOfMinute, int millisOfSecond) {
        try {
            // The zone-less constructor uses DateTimeZone.getDefault() and throws when the local
            // time falls in a gap.
            return new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond);
        } catch (Exception ex) {
            // local time does not exist in the default zone (DST gap) - use the larger of the January and June offsets
            DateTimeZone dtz = DateTimeZone.getDefault();
            int offsetJanuary = dtz.getOffset(new DateTime(year, 1, 1, 0, 0));
            int offsetJune = dtz.getOffset(new DateTime(year, 6, 1, 0, 0));
            // For example, in Prague the January offset is +1 h and the June offset is +2 h, so a
            // gap time such as 02:30 on the spring change day is built at a fixed +02:00.
            int maxOffset = Math.max(offsetJanuary, offsetJune);
            return new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond, DateTimeZone.forOffsetMillis(maxOffset));
        }
    }
    
    public static String encodeDateTimeToString(DateTime date) {
        // Produces "millis|zoneId", e.g. "0|UTC", which decodeDateTimeFromString reverses to the
        // same instant and zone.
        return new StringBuilder()
            .append(date.getMillis())
            .append("|")
            .append(date.getZone().getID())
            .toString();
    }

    public static DateTime decodeDateTimeFromString(String s) {
        // The pipe is escaped because split takes a regular expression.
        String[] tmp = s.split("\\|");
        return new DateTime(Long.parseLong(tmp[0]), DateTimeZone.forID(tmp[1]));
    }
    

    public static boolean isSameDate(DateTime date1, DateTime date2) {
        // Each value is cut to the start of its own day in its own zone, so values in different
        // zones compare as instants.
        return date1.withTimeAtStartOfDay().isEqual(date2.withTimeAtStartOfDay());
    }
    
    /** TRVANI A ODJEZDY<br>
     *  @param duration
     *  @param roundAwayZero if true, positive seconds are rounded up to a whole minute instead of being truncated
     */
    public static String getDurationToStringHM(Context context, Duration duration, boolean roundAwayZero) {
    	return getDurationToStringHM(context, duration.getStandardSeconds(), roundAwayZero);
    }
    
    public static String getDurationToStringHM(Context context, long durationInSeconds, boolean roundAwayZero) {
    	// zaokrouhleni na cele minuty
    	long mod = durationInSeconds % 60;
    	// Traces: rounding on, 125 becomes 180 and -125 becomes -120; rounding off, 125 becomes
    	// 120 and -125 becomes -180.
    	if (roundAwayZero) {
    		if (mod > 0) {
    			durationInSeconds += 60 - mod;
    		} else if (mod < 0) {
    			durationInSeconds -= mod;
    		}
    	} else {
    		if (mod > 0) {
    			durationInSeconds -= mod;
    		} else if (mod < 0) {
    			durationInSeconds -= 60 + mod;
    		}
    	}
    	
    	final StringBuilder sb = new StringBuilder();
		// Example: 3720 s gives 1 hour and 2 minutes, printed as "1 <hour> 2 <minute>" using the
		// abbreviation resources.
		final int hours = (int)durationInSeconds / 3600;
		final int minutes = (int)((durationInSeconds % 3600) / 60);
		if (hours != 0) sb.append(hours + " " + context.getString(R$string.hour_abbrev));
		// Minutes are shown when they are nonzero or when there are no hours, so 0 prints "0 min"
		// and 7200 prints only the hours.
		if (minutes != 0 || hours == 0) sb.append(sb.length() > 0 ? " " : "").append(minutes + " " + context.getString(R$string.minute_abbrev));
		return sb.toString();
    }

    
    public static String getTimeToDepartureHM(Context context, Duration duration) {    	
    	// pokud do odjezdu zbyva jen par sekund, ukazat "< 1 min"
    	long durationInSeconds = duration.getStandardSeconds();
    	// 1 to 63 seconds show "< 1 min"; 64 seconds round up to 120 and show "2 min", and zero or
    	// negative durations go to the normal rounding.
    	if (durationInSeconds > 0 && durationInSeconds <= 63) {
    		return "< 1 " + context.getString(R$string.minute_abbrev);
    	} else {
    		return TimeAndDistanceUtils.getDurationToStringHM(context, durationInSeconds, true);
    	}
    }
    
    
    
    /** VZDALENOSTI<br>.
	 *  
	 *  
	 */
    public static String getDistanceToString(Context context, int distanceInMeters) {
        // Whole kilometres are truncated: 5499 m gives "5 km" and 3000 m gives "3 km", while 2500
        // m takes the decimal branch and 999 m or 0 m print in metres.
        if (distanceInMeters >= 5000 || distanceInMeters % 1000 == 0 && distanceInMeters != 0) {
            return Integer.toString(distanceInMeters / 1000) + " " + context.getString(R$string.km_abbrev);
        } else if (distanceInMeters >= 1000) { // 2.5 km
        	return new DecimalFormat("0.0").format(distanceInMeters / 1000.0) + " " + context.getString(R$string.km_abbrev);
        } else { // 150 m
            return Integer.toString(distanceInMeters) + " " + context.getString(R$string.meter_abbrev);  
        }
    }
    

    /** OSTATNI<br>.
	 *  
	 *  
	 */
    public static String getMegabytesString(Context context, long bytes, boolean addLabel) {
    	// Uses binary megabytes, e.g. 1572864 bytes gives "1.5".
    	return new StringBuilder()
    		.append(oneDigitAfterDecPoint.format(bytes / (1024.0 * 1024.0)))
    		.append(addLabel ? " " + context.getString(R$string.megabyte_abbrev) : "")
    		.toString();    	
    }
    
    
    /**
     * Snapshot of one locale's formatters and of the days around one date; getAuxValues replaces
     * the whole object instead of changing its fields.
     */
    private static class AuxValues {
    	AuxValues(Locale dateTimeLocale, SimpleDateFormat dateFormat, SimpleDateFormat dateFormatNoDayOfWeek, SimpleDateFormat dateFormatNoDayOfWeekNoLeadingZeros, SimpleDateFormat dateFormatWithYear, DateTimeFormatter timeFormatAmPm,
    			DateMidnight yesterday, DateMidnight today, DateMidnight tomorow) {
			this.dateTimeLocale = dateTimeLocale;
			this.dateFormat = dateFormat;
			this.dateFormatNoDayOfWeek = dateFormatNoDayOfWeek;
			this.dateFormatNoDayOfWeekNoLeadingZeros = dateFormatNoDayOfWeekNoLeadingZeros;
			this.dateFormatWithYear = dateFormatWithYear;
			this.timeFormatAmPm = timeFormatAmPm;
			this.yesterday = yesterday;
			this.today = today;
			this.tomorrow = tomorow;
    	}
    	
    	final Locale dateTimeLocale;
		final SimpleDateFormat dateFormat;
		final SimpleDateFormat dateFormatNoDayOfWeek;
		final SimpleDateFormat dateFormatNoDayOfWeekNoLeadingZeros;
		final SimpleDateFormat dateFormatWithYear;
		final DateTimeFormatter timeFormatAmPm;
		
		final DateMidnight yesterday;
		final DateMidnight today;
		final DateMidnight tomorrow;
    }
}

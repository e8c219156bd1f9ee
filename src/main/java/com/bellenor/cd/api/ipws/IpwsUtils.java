/*
 * Converts Joda date values to and from the "/Date(millis)/" and "/Date(millis±hhmm)/" text the
 * IPWS server exchanges, and converts days to a serial day count and server colour strings to
 * Android colours. All JSON parsing goes through the two-argument convertJSONToDateTime, which
 * returns the minimum UTC date for empty input instead of failing. getUserDesc builds a
 * pipe-separated description of the app, device and screen on its first call and caches it in a
 * static field, guarded by the class lock. getAppId picks an application id from the configured
 * server type.
 */
package com.bellenor.cd.api.ipws;

import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public abstract class IpwsUtils {
	
	/**
	 * Re-stamps the date's calendar day as UTC midnight before taking millis, so 2020-05-01 in any
	 * zone serializes as 2020-05-01T00:00Z.
	 */
	public static String convertDateToJSON(DateMidnight date) {
		return "/Date("+TimeAndDistanceUtils.cloneWtUTC(date).getMillis()+")/";
	}
	
	public static String convertDateTimeToJSON(DateTime dateTime) {
		// Keeps the wall-clock fields and swaps the zone for UTC, so the serialized instant
		// differs from dateTime's by its zone offset.
		return "/Date("+TimeAndDistanceUtils.cloneWtUTC(dateTime).getMillis()+")/";
	}
	
	public static String convertDateTimeToJSONProperUtc(DateTime value) {
		// Unlike convertDateTimeToJSON, withZone keeps the instant, so the millis equal
		// value.getMillis().
		return "/Date("+value.withZone(DateTimeZone.UTC).getMillis()+")/";
	}
	
	public static DateMidnight convertJSONToDate(String value) {
		// Truncates to midnight in the zone the parse produced, which can be a different day than
		// the UTC day.
		return convertJSONToDateTime(value).toDateMidnight();
	}
	
	/** Funkce která neposouvá datum do jiného časového pásma.
	 */ 
	public static DateMidnight convertJSONToDateUtc(String value) {
		DateTime dt = convertJSONToDateTime(value);
		// For the no-offset form the parsed fields are the UTC wall clock, so this rebuilds the
		// UTC calendar day.
		DateMidnight result = new DateMidnight(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(), DateTimeZone.UTC);
		// An empty input parses to the minimum date, so this returns the shared constant itself
		// rather than an equal copy.
		if (result.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC)) result = TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC;
		return result;
	}
	
	public static DateTime convertJSONToDateTime(String value) {
		return convertJSONToDateTime(value, false);
	}
	
	/**
	 * Example: "/Date(1588291200000+0200)/" strips to "1588291200000+0200", splits into millis and
	 * "0200", and yields that instant in zone +02:00. Without an offset, the UTC wall-clock fields
	 * are re-stamped in the Prague zone or the default zone, which shifts the instant.
	 */
	public static DateTime convertJSONToDateTime(String content, boolean forceCzTimeZone) {
		if (TextUtils.isEmpty(content)) return TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		
		final String temp = content.replace("/", "").replace("Date(", "").replace(")", "");
		boolean negSign = temp.startsWith("-");
		// A leading minus is removed before splitting on [+-], otherwise the first piece would be
		// empty and parseLong would fail.
		final String tempNoSign = negSign ? temp.substring(1) : temp;
		final String[] data = tempNoSign.split("[+-]");
		long ticks = Long.parseLong(data[0]);
		if (negSign) ticks = -ticks;
		
		if (data.length == 2) {
			final String pomStr1 = data[1];
			// Inserts a colon before the last two digits, e.g. "0200" becomes "02:00" for
			// DateTimeZone.forID.
			final String tzId = pomStr1.substring(0, pomStr1.length() - 2) + ":" + pomStr1.substring(pomStr1.length() - 2);
			// The split discarded the sign character, so it is recovered from which one remains in
			// the text.
			if (tempNoSign.contains("+"))
				return new DateTime(ticks, DateTimeZone.forID("+" + tzId));
			else if (tempNoSign.contains("-"))
				return new DateTime(ticks, DateTimeZone.forID("-" + tzId));
			else
				throw new RuntimeException("convertJSONToDateTime (1)");
				
		} else if (data.length == 1) {
			final DateTime dateTimeUtc = new DateTime(ticks, DateTimeZone.UTC);
			return forceCzTimeZone ? TimeAndDistanceUtils.cloneWtCzTimeTone(dateTimeUtc) : TimeAndDistanceUtils.cloneWtCurrentTimeZone(dateTimeUtc);
		
		} else {
			throw new RuntimeException("convertJSONToDateTime (2)");
		}
	}
	
	public static int convertDateToIpwsOleDate(DateMidnight day) {
		// Counts days from 1899-12-30 in the day's own zone and subtracts 2, e.g. 1900-01-01 gives
		// 2 - 2 = 0.
		final Days d = Days.daysBetween(new DateMidnight(1899, 12, 30, day.getZone()), day);
		return d.getDays() - 2;
	}
	
	public static int convertIpwsColorToAndroidColor(String color) {
		// Null, empty or non-8-character input gives 0, which is fully transparent black.
		if (TextUtils.isEmpty(color) || color.length() != 8) {
        	return 0;
        } else {
        	// Moves the last two hex digits to the front, e.g. "FF000080" becomes "#80FF0000" for
        	// parseColor.
        	String argb = '#' + color.substring(6) + color.substring(0, 6);
        	return Color.parseColor(argb);
        }
	}
	
	/**
	 * Built once per process and never refreshed, so later changes to language, country or screen
	 * are not reflected.
	 */
	private static String userDesc;
	public static synchronized String getUserDesc(IpwsCommon$IIpwsContext context) {
		if (userDesc == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(AppUtils.getAppVersionCodeRaw() + "|" + Build.VERSION.SDK_INT + "|" + AppUtils.getModelName() + "|");
			// From Q on, the id and serial are left out but the '^' and '|' separators are still
			// appended, so field positions stay fixed. Lookup failures are ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				try {
					sb.append(Settings.Secure.getString(context.getAndroidContext().getContentResolver(), Settings.Secure.ANDROID_ID));
				} catch (Exception ex) {
				}
			}
			sb.append('^');
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				sb.append(Build.SERIAL);
			}
			sb.append("|");
			sb.append(context.getInstallId() + "|");
			sb.append(context.getAppCurrentLangAbbrev() + "|");
			sb.append(context.getPrimaryCountryAbbrev() + "|");
			DisplayMetrics dm = context.getAndroidContext().getResources().getDisplayMetrics();
			sb.append(dm.densityDpi + "|" + dm.widthPixels + "|" + dm.heightPixels + "|");
			String verName = AppUtils.getAppVersionName();
			// Cuts the version name at its first space, e.g. "5.2 beta" becomes "5.2"; pos > 0
			// leaves a name that starts with a space whole.
			int pos = verName.indexOf(' ');
			if (pos > 0) verName = verName.substring(0, pos);
			sb.append(verName);
			userDesc = sb.toString();
			LogUtils.d("IpwsUtils", "sUserDesc: " + userDesc);
		}
		return userDesc;
	}
	
	public static String getAppId(IpwsCommon$IIpwsContext context) {
		// Development and custom servers share one id and public servers another; any other type
		// throws NotImplementedException.
		switch (context.getIpwsServerInfo().type) {
			case DEVEL_141:
			case DEVEL_V16:
			case DEVEL_V32:
			case DEVEL_V32_2:
			case DEVEL_AZAK2:
			case DEVEL_AZAK3:
				return "{DEVEL-APP-ID-PLACEHOLDER}";
			case CUSTOM:
				return "{DEVEL-APP-ID-PLACEHOLDER}";
			case PUBLIC_V32:
			case PUBLIC:
				return "{PUBLIC-APP-ID-PLACEHOLDER}";
			default:
				throw new Exceptions$NotImplementedException();
		}
		
	}
		
}

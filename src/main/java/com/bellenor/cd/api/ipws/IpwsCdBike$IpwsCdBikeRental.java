/*
 * Describes one rental place: its id, its name and a list of opening hours rules. Besides the JSON
 * and stream handling, it answers three scheduling questions: the nearest allowed opening time
 * after a moment, the set of days with any allowed opening, and the sorted allowed minutes of one
 * day. Each takes its earliest moment as now plus iReservationAtLeastHours and its last day as
 * today plus iReservationDaysBefore. Each reads the clock through DateTime.now(), so its result
 * changes with the current time.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.HashSet;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeRental extends ApiBase$ApiParcelable {
		public final int iId;
		public final String sName;
		public final ImmutableList<IpwsCdBike$IpwsCdBikeRentalOpeningHours> aoOpeningHours;
		
		public IpwsCdBike$IpwsCdBikeRental(JSONObject o) throws JSONException {
			this.iId = o.optInt("iId");
			this.sName = JSONUtils.optStringNotNull(o, "sName");
			
			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalOpeningHours> lb = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalOpeningHours>();
			JSONArray aoOpeningHours = JSONUtils.optJSONArraytNotNull(o, "aoOpeningHours");
			for (int i = 0; i < aoOpeningHours.length(); i++) lb.add(new IpwsCdBike$IpwsCdBikeRentalOpeningHours(aoOpeningHours.getJSONObject(i)));
			this.aoOpeningHours = lb.build();
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRental> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRental>() {
			public IpwsCdBike$IpwsCdBikeRental create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRental(in); }
			public IpwsCdBike$IpwsCdBikeRental[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRental[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRental(ApiDataIO$ApiDataInput in) {
			this.iId = in.readInt();
			this.sName = in.readString();
			this.aoOpeningHours = in.readImmutableList(IpwsCdBike$IpwsCdBikeRentalOpeningHours.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(iId);
			out.write(sName);
			out.write(aoOpeningHours, iFlags);
		}
		
		/**
		 * Overload for a pickup time; it skips the extra five minutes that a return gets.
		 */
		public DateTime tryGetNearestFutureOpeningTime(DateTime dt, IpwsCdBike$IpwsCdBikeRentalSettings oSettings) { return tryGetNearestFutureOpeningTime(dt, oSettings, false); }
		public DateTime tryGetNearestFutureOpeningTime(DateTime dt, IpwsCdBike$IpwsCdBikeRentalSettings oSettings, boolean bIsForReturn) {
			DateTime dtNow = DateTime.now();
			DateMidnight dtToday = dtNow.toDateMidnight();
			// For a return, five more minutes are added before rounding, so the earliest return
			// time lies past the earliest pickup time.
			DateTime dtMinFrom = TimeAndDistanceUtils.roundUpToFiveMinutes(dtNow.plusHours(oSettings.iReservationAtLeastHours).plusMinutes(bIsForReturn ? 5 : 0));
			
			if (dt.isBefore(dtMinFrom)) dt = dtMinFrom;
			
			DateTime dtClosest = null;
			
			// Keeps the earliest non-null answer across all rules; an empty rule list leaves
			// dtClosest null, and the method then returns null.
			for (IpwsCdBike$IpwsCdBikeRentalOpeningHours oOpeningHours : aoOpeningHours) {
				DateTime dtClosestTmp = oOpeningHours.tryGetNearestFutureOpeningTime(dt);
				if (dtClosestTmp != null && (dtClosest == null || dtClosestTmp.isBefore(dtClosest)))
					dtClosest = dtClosestTmp;
			}
			
			// The limit is the midnight that starts the day after today plus
			// iReservationDaysBefore. With iReservationDaysBefore 3 and today the 10th, a time on
			// the 13th is returned, while one on the 14th gives null.
			if (dtClosest == null || dtClosest.isBefore(dtToday.plusDays(oSettings.iReservationDaysBefore + 1)) == false)
				return null;
			else return dtClosest;
		}
		
		public HashSet<DateMidnight> generatePossibleDates(DateTime dt, IpwsCdBike$IpwsCdBikeRentalSettings oSettings) {
			HashSet<DateMidnight> ahs = new HashSet<DateMidnight>();
			
			DateTime dtNow = DateTime.now();
			DateMidnight dtToday = dtNow.toDateMidnight();
			// Unlike tryGetNearestFutureOpeningTime, this lower bound is not rounded and gets no
			// return offset.
			DateTime dtMinFrom = dtNow.plusHours(oSettings.iReservationAtLeastHours);
			
			if (dt.isBefore(dtMinFrom)) dt = dtMinFrom;
			
			DateTime dtMaxTo = dtToday.plusDays(oSettings.iReservationDaysBefore + 1).toDateTime();
			
			for (IpwsCdBike$IpwsCdBikeRentalOpeningHours oOpeningHours : aoOpeningHours) {
				DateTime dtFromTmp = dt.isBefore(oOpeningHours.dtFrom) ? oOpeningHours.dtFrom : dt;
				// A dtTo equal to MIN_VALUE_DATE_TIME_UTC marks a rule with no end, so only the
				// settings limit bounds the loop.
				DateTime dtToTmp = dtMaxTo.isBefore(oOpeningHours.dtTo) || oOpeningHours.dtTo.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) ? dtMaxTo : oOpeningHours.dtTo;
				
				while (dtFromTmp.isBefore(dtToTmp)) {
					// Bit (day of week - 1) of iDayOfWeek marks an open weekday. Joda numbers
					// Monday 1 to Sunday 7, so Monday has bit value 1 and Sunday 64.
					if (((1 << dtFromTmp.getDayOfWeek() - 1) & oOpeningHours.iDayOfWeek) != 0) {
						// Only a day entered after midnight needs an interval check, to see
						// whether an opening is left that same day; a day entered at midnight is
						// added on the weekday match alone.
						DateTime dtOpeningTmp = dtFromTmp.getMillisOfDay() <= 0 ? null : oOpeningHours.tryGetNearestFutureOpeningTime(dtFromTmp);
						if (dtFromTmp.getMillisOfDay() <= 0 
								|| (dtOpeningTmp != null && dtOpeningTmp.getDayOfYear() == dtFromTmp.getDayOfYear()))  
							ahs.add(dtFromTmp.toDateMidnight());
					}
					
					dtFromTmp = dtFromTmp.plusDays(1).withTimeAtStartOfDay();
				}
			}

			return ahs;
		}
		
		public int[] generatePossibleMinutesOfDay(DateMidnight dtDate, int iMinuteOfDayFrom, IpwsCdBike$IpwsCdBikeRentalSettings oSettings) {
			HashSet<Integer> ahsi = new HashSet<Integer>();
			
			DateTime dtNow = DateTime.now();
			DateMidnight dtToday = dtNow.toDateMidnight();
			DateTime dtMinFrom = dtNow.plusHours(oSettings.iReservationAtLeastHours);
			
			// A date before the day of the earliest allowed moment, or after today plus
			// iReservationDaysBefore, has no allowed minutes.
			if (dtDate.isBefore(dtMinFrom.toDateMidnight())) return new int[]{};
			if (dtDate.isAfter(dtToday.plusDays(oSettings.iReservationDaysBefore))) return new int[]{};
			
			// On the day of the earliest allowed moment, earlier minutes are cut off. With now at
			// 09:20 and 2 hours, minutes before 680 (11:20) are dropped.
			if (dtDate.isEqual(dtMinFrom.toDateMidnight()) && iMinuteOfDayFrom < dtMinFrom.getMinuteOfDay()) 
				iMinuteOfDayFrom = dtMinFrom.getMinuteOfDay();
			
			for (IpwsCdBike$IpwsCdBikeRentalOpeningHours oOpeningHours : aoOpeningHours) {
				// Rules whose validity range does not cover dtDate are skipped; an open-ended dtTo
				// never excludes a date.
				if (dtDate.isBefore(oOpeningHours.dtFrom.toDateMidnight())
						|| (oOpeningHours.dtTo.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) == false && dtDate.isAfter(oOpeningHours.dtTo.toDateMidnight())))
					continue;
								
				if (((1 << dtDate.getDayOfWeek() - 1) & oOpeningHours.iDayOfWeek) != 0) {
					for (IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval oInterval : oOpeningHours.aoIntervals) {
						int iFrom = oInterval.iFrom;
						int iTo = oInterval.iTo;
						
						if (iFrom < iMinuteOfDayFrom) iFrom = iMinuteOfDayFrom;
						
						// Rounds up to a multiple of five: 487 becomes 490, and 485 stays 485.
						iFrom = ((iFrom + 4) / 5) * 5;
						
						// Both ends are inclusive, and a minute covered by several intervals is
						// stored once because ahsi is a set.
						for (int i = iFrom; i <= iTo; i += 5) ahsi.add(i);
					}
				}
			}

			int[] ai = new int[ahsi.size()];
			int iCnt = 0;
			for (int i : ahsi) ai[iCnt++] = i;
			// The set has no order, so the sort hands the caller the minutes of the day in
			// ascending order.
			Arrays.sort(ai);
			return ai;
		}
	}

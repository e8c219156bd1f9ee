/*
 * Holds one opening hours rule: a validity range from dtFrom to dtTo, a weekday bitmask and a list
 * of daily intervals in minutes of the day. tryGetNearestFutureOpeningTime starts at a given
 * moment and walks forward one day at a time. It returns the first moment that lies inside an
 * interval on an allowed weekday and before the end of the range. The rental place methods call it
 * once for each rule.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsCdBike$IpwsCdBikeRentalOpeningHours extends ApiBase$ApiParcelable {
		public final DateTime dtFrom;
		public final DateTime dtTo;
		public final int iDayOfWeek;
		public final ImmutableList<IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval> aoIntervals;
		
		public IpwsCdBike$IpwsCdBikeRentalOpeningHours(JSONObject o) throws JSONException {
			this.dtFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtFrom"));
			this.dtTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtTo"));
			this.iDayOfWeek = o.optInt("iDayOfWeek");
			
			ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval> lb = new ImmutableList.Builder<IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval>();
			JSONArray aoIntervals = JSONUtils.optJSONArraytNotNull(o, "aoIntervals");
			for (int i = 0; i < aoIntervals.length(); i++) lb.add(new IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval(aoIntervals.getJSONObject(i)));
			this.aoIntervals = lb.build();
		}
		
		public static final ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalOpeningHours> CREATOR = new ApiBase$ApiCreator<IpwsCdBike$IpwsCdBikeRentalOpeningHours>() {
			public IpwsCdBike$IpwsCdBikeRentalOpeningHours create(ApiDataIO$ApiDataInput in) { return new IpwsCdBike$IpwsCdBikeRentalOpeningHours(in); }
			public IpwsCdBike$IpwsCdBikeRentalOpeningHours[] newArray(int size) { return new IpwsCdBike$IpwsCdBikeRentalOpeningHours[size]; }
		};
		public IpwsCdBike$IpwsCdBikeRentalOpeningHours(ApiDataIO$ApiDataInput in) {
			this.dtFrom = in.readDateTime();
			this.dtTo = in.readDateTime();
			this.iDayOfWeek = in.readInt();
			this.aoIntervals = in.readImmutableList(IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval.CREATOR);
		}
		@Override
		public void save(ApiDataIO$ApiDataOutput out, int iFlags) {
			out.write(dtFrom);
			out.write(dtTo);
			out.write(iDayOfWeek);
			out.write(aoIntervals, iFlags);
		}
		
		public DateTime tryGetNearestFutureOpeningTime(DateTime dt) {
			DateTime dtFrom = dt;
			if (dtFrom.isBefore(this.dtFrom)) dtFrom = this.dtFrom;
			
			// The start is first raised to dtFrom when the given moment is earlier, and then
			// rounded up to five minutes.
			dtFrom = TimeAndDistanceUtils.roundUpToFiveMinutes(dtFrom);
			
			// Eight passes cover the starting day, whose intervals may already be over, and then
			// the starts of the next seven days, so every weekday is seen from midnight at least
			// once; if none opens, null is returned.
			for (int i = 0; i < 8; i++) {
				// A dtTo equal to MIN_VALUE_DATE_TIME_UTC means the rule never ends, so this check
				// is skipped.
				if (this.dtTo.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC) == false
						&& dtFrom.isAfter(this.dtTo.plusMinutes(-1))) // Projeli jsme To
					return null;
				
				if (((1 << dtFrom.getDayOfWeek() - 1) & iDayOfWeek) != 0) {
					// Intervals are checked in list order, and the first one not yet over wins. A
					// moment inside it is returned as it is; a moment before it gives the interval
					// start, so iFrom 510 gives 8:30 that day.
					for (IpwsCdBike$IpwsCdBikeRentalOpeningHoursInterval oInterval : aoIntervals) {
						if (dtFrom.getMinuteOfDay() <= oInterval.iTo) { 
							if (dtFrom.getMinuteOfDay() >= oInterval.iFrom)
								return dtFrom;
							return dtFrom.withTime(oInterval.iFrom / 60, oInterval.iFrom % 60, 0, 0);
						}
					}
				}
				
				dtFrom = dtFrom.plusDays(1).withTimeAtStartOfDay();
			}

			return null;
		}
	}

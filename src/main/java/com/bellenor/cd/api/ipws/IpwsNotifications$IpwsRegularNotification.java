/*
 * Notification that repeats on chosen days of the week until dtUtcLastDay, identified by
 * sRegularId. The departure text comes from the first train's iDepMin and the arrival text from
 * the last train's iArrMin. Each text is formatted once and then cached.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public abstract class IpwsNotifications$IpwsRegularNotification extends IpwsNotifications$IpwsNotification {
	public final String sRegularId;
	public final int iDaysOfWeek;
	public final DateTime dtUtcLastDay;
	public final boolean bWillBeDeleted;
	
	/**
	 * Filled on the first call and reused afterwards, so later calls ignore the Context they pass.
	 */
	private String depTimeStr;
	private String arrTimeStr;
	
	public abstract IpwsNotifications$IpwsRegularNotificationTrainId getFirstTypedTrain();
	public abstract IpwsNotifications$IpwsRegularNotificationTrainId getLastTypedTrain();
	
	
	public IpwsNotifications$IpwsRegularNotification(JSONObject o) {
		this.sRegularId = JSONUtils.optStringNotNull(o, "sRegularId");
		this.iDaysOfWeek = o.optInt("iDaysOfWeek");
		this.dtUtcLastDay = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtUtcLastDay"));
		this.bWillBeDeleted = o.optBoolean("bWillBeDeleted");
	}
	
	@Override
	public boolean isSimple() { return false; }
	@Override
	public String getId() { return sRegularId; }
	
	@Override
	public String getDepTimeStr(Context context) {
		if (depTimeStr == null) {
			DateTime dt = new DateTime();
			int iMinutes = getFirstTypedTrain().iDepMin;
			// Sets minutes since midnight on today's date in the default zone. For example, 485
			// gives 485/60 = 8 hours and 485%60 = 5 minutes, so 8:05. A value of 1440 or more
			// yields an hour above 23, which Joda's withTime rejects with an exception.
			dt = dt.withTime(iMinutes / 60, iMinutes % 60, 0, 0);
			depTimeStr = TimeAndDistanceUtils.getTimeToString(context, dt);
		}
		return depTimeStr;
    }

    @Override
    public String getArrTimeStr(Context context) {
		if (arrTimeStr == null) {
			DateTime dt = new DateTime();
			int iMinutes = getLastTypedTrain().iArrMin;
			// Applies the same minutes-to-time conversion as departure, using the last train's
			// arrival minutes.
			dt = dt.withTime(iMinutes / 60, iMinutes % 60, 0, 0);
			arrTimeStr = TimeAndDistanceUtils.getTimeToString(context, dt);
		}
		return arrTimeStr;
	}
	
	public boolean isDayOfWeekValid(int iDayOfWeek) {
		// The bit at position iDayOfWeek decides validity. A mask of 5 (binary 101) accepts days 0
		// and 2 and rejects day 1.
		return (iDaysOfWeek & (1 << iDayOfWeek)) != 0;
	}
}

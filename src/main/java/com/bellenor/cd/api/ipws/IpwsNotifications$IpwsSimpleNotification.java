/*
 * One-off notification whose id is sAuxDesc. The departure text comes from the first train's
 * dtFrom and the arrival text from the last train's dtTo, and each is formatted once and then
 * cached.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public abstract class IpwsNotifications$IpwsSimpleNotification extends IpwsNotifications$IpwsNotification {
	public final String sAuxDesc;
	
	/**
	 * Filled on the first call and reused afterwards, so a later call with a different Context
	 * still gets the first text.
	 */
	private String depTimeStr;
	private String arrTimeStr;
	
	public abstract IpwsNotifications$IpwsSimpleNotificationTrainId getFirstTypedTrain();
	public abstract IpwsNotifications$IpwsSimpleNotificationTrainId getLastTypedTrain();
	
	
	public IpwsNotifications$IpwsSimpleNotification(JSONObject o) {
		this.sAuxDesc = JSONUtils.optStringNotNull(o, "sAuxDesc");
	}
	
	@Override
	public boolean isSimple() { return true; }
	@Override
	public String getId() { return sAuxDesc; }

	@Override
	public String getDepTimeStr(Context context) {
		if (depTimeStr == null)
			depTimeStr = TimeAndDistanceUtils.getTimeToString(context, getFirstTypedTrain().dtFrom);
		return depTimeStr;
	}

	@Override
	public String getArrTimeStr(Context context) {
		if (arrTimeStr == null)
			arrTimeStr = TimeAndDistanceUtils.getTimeToString(context, getLastTypedTrain().dtTo);
		return arrTimeStr;
    }
}

/*
 * Common view of a notification, whether one-off or regular and whether for one train or a whole
 * connection. It exposes the trains by index and as first and last, plus formatted departure and
 * arrival times.
 */
package com.bellenor.cd.api.ipws;

import android.content.Context;

public abstract class IpwsNotifications$IpwsNotification {
	public Object tag;
	
	public abstract String getId();
	public abstract boolean isSimple();
	public abstract boolean isForConn();
	public abstract int getTrainsCount();
	public abstract IpwsNotifications$IpwsNotificationTrainId getTrainAt(int iIndex);
	public abstract IpwsNotifications$IpwsNotificationTrainId getFirstTrain();
	public abstract IpwsNotifications$IpwsNotificationTrainId getLastTrain();
	
	public abstract String getDepTimeStr(Context context);
	public abstract String getArrTimeStr(Context context);

	/**
	 * Joins each train's name with commas in index order, so two trains give "A,B" and zero trains
	 * give an empty string.
	 */
	public String generateGaLabel() {
		StringBuilder res = new StringBuilder();
		for (int t = 0; t < getTrainsCount(); t++) {
			if (res.length() > 0)
				res.append(',');
			res.append(getTrainAt(t).generateTrainName());
		}
		return res.toString();
	}
}

/*
 * Train entry of a regular notification that adds departure and arrival as minutes since midnight;
 * each reads 0 when its key is missing.
 */
package com.bellenor.cd.api.ipws;

import org.json.JSONObject;

public class IpwsNotifications$IpwsRegularNotificationTrainId extends IpwsNotifications$IpwsNotificationTrainId {
	public final int iDepMin;
	public final int iArrMin;
	
	public IpwsNotifications$IpwsRegularNotificationTrainId(JSONObject o) {
		super(o);
		this.iDepMin = o.optInt("iDepMin");
		this.iArrMin = o.optInt("iArrMin");
	}
}

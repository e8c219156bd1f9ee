/*
 * Regular notification for one train, read from the oTrainId object. That train serves as both the
 * first and the last train, and the count is always 1.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsNotifications$IpwsRegularTrainNotification extends IpwsNotifications$IpwsRegularNotification {
	public final IpwsNotifications$IpwsRegularNotificationTrainId oTrainId;

	public IpwsNotifications$IpwsRegularTrainNotification(JSONObject o) {
		super(o);
		
		this.oTrainId = new IpwsNotifications$IpwsRegularNotificationTrainId(JSONUtils.optJSONObjectNotNull(o, "oTrainId"));
	}
	

	@Override
	public boolean isForConn() { return false; }
	@Override
	public int getTrainsCount() { return 1; }
	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getTrainAt(int iIndex) { return oTrainId; }
	
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getFirstTrain() { return this.getFirstTypedTrain(); }
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getLastTrain() { return this.getLastTypedTrain(); }

	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getFirstTypedTrain() { return oTrainId; }
	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getLastTypedTrain() { return oTrainId; }
}

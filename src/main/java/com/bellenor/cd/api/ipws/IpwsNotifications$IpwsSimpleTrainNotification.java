/*
 * One-off notification for one train, read from the oTrainId object. That train serves as both the
 * first and the last train, and the count is always 1.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsNotifications$IpwsSimpleTrainNotification extends IpwsNotifications$IpwsSimpleNotification {
	public final IpwsNotifications$IpwsSimpleNotificationTrainId oTrainId;

	public IpwsNotifications$IpwsSimpleTrainNotification(JSONObject o) {
		super(o);
		
		this.oTrainId = new IpwsNotifications$IpwsSimpleNotificationTrainId(JSONUtils.optJSONObjectNotNull(o, "oTrainId"));
	}
	

	@Override
	public boolean isForConn() { return false; }
	@Override
	public int getTrainsCount() { return 1; }
	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getTrainAt(int iIndex) { return oTrainId; }

	@Override
	public IpwsNotifications$IpwsNotificationTrainId getFirstTrain() { return this.getFirstTypedTrain(); }
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getLastTrain() { return this.getLastTypedTrain(); }
	
	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getFirstTypedTrain() { return oTrainId; }
	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getLastTypedTrain() { return oTrainId; }
}

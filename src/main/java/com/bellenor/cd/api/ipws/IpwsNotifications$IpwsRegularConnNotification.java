/*
 * Regular notification that covers a whole connection. Each object in aoTrain becomes a train
 * entry carrying its daily departure and arrival minutes, and the entries are kept in order in an
 * immutable list.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsRegularConnNotification extends IpwsNotifications$IpwsRegularNotification {
	public final ImmutableList<IpwsNotifications$IpwsRegularNotificationTrainId> aoTrain;

	public IpwsNotifications$IpwsRegularConnNotification(JSONObject o) throws JSONException {
		super(o);
		
		ImmutableList.Builder<IpwsNotifications$IpwsRegularNotificationTrainId> builder = new ImmutableList.Builder<IpwsNotifications$IpwsRegularNotificationTrainId>();
		JSONArray ao = JSONUtils.optJSONArraytNotNull(o, "aoTrain");
		for (int i = 0; i < ao.length(); i++) {
			// An element that is not an object throws a JSONException, so the whole notification
			// fails to parse.
			builder.add(new IpwsNotifications$IpwsRegularNotificationTrainId(ao.getJSONObject(i)));
		}
		this.aoTrain = builder.build();
	}
	

	@Override
	public boolean isForConn() { return true; }
	@Override
	public int getTrainsCount() { return aoTrain.size(); }
	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getTrainAt(int iIndex) { return aoTrain.get(iIndex); }
	
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getFirstTrain() { return this.getFirstTypedTrain(); }
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getLastTrain() { return this.getLastTypedTrain(); }
	
	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getFirstTypedTrain() { return aoTrain.get(0); }
	@Override
	public IpwsNotifications$IpwsRegularNotificationTrainId getLastTypedTrain() { return aoTrain.get(aoTrain.size() - 1); }
}

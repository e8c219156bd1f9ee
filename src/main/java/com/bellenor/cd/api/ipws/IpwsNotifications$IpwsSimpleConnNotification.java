/*
 * One-off notification that covers a whole connection. Each object in aoTrain becomes a train
 * entry with its own dtFrom and dtTo, and the entries are kept in order in an immutable list.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsSimpleConnNotification extends IpwsNotifications$IpwsSimpleNotification {
	public final ImmutableList<IpwsNotifications$IpwsSimpleNotificationTrainId> aoTrain;

	public IpwsNotifications$IpwsSimpleConnNotification(JSONObject o) throws JSONException {
		super(o);
		
		ImmutableList.Builder<IpwsNotifications$IpwsSimpleNotificationTrainId> builder = new ImmutableList.Builder<IpwsNotifications$IpwsSimpleNotificationTrainId>();
		JSONArray ao = JSONUtils.optJSONArraytNotNull(o, "aoTrain");
		for (int i = 0; i < ao.length(); i++) {
			// An element that is not an object throws a JSONException, so the whole notification
			// fails to parse.
			builder.add(new IpwsNotifications$IpwsSimpleNotificationTrainId(ao.getJSONObject(i)));
		}
		this.aoTrain = builder.build();
	}
	

	@Override
	public boolean isForConn() { return true; }
	@Override
	public int getTrainsCount() { return aoTrain.size(); }
	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getTrainAt(int iIndex) { return aoTrain.get(iIndex); }

	@Override
	public IpwsNotifications$IpwsNotificationTrainId getFirstTrain() { return this.getFirstTypedTrain(); }
	@Override
	public IpwsNotifications$IpwsNotificationTrainId getLastTrain() { return this.getLastTypedTrain(); }

	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getFirstTypedTrain() { return aoTrain.get(0); }
	@Override
	public IpwsNotifications$IpwsSimpleNotificationTrainId getLastTypedTrain() { return aoTrain.get(aoTrain.size() - 1); }
}

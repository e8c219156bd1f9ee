/*
 * Parses a notification list into two immutable lists, one for one-off notifications and one for
 * regular ones. Within each list, an entry with an oTrainId key becomes a single-train
 * notification. Any other entry becomes a connection notification built from its aoTrain array.
 * Both loops follow the same shape and differ only in the array key and the classes they build.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsNotifications$IpwsNotificationList {
	public final ImmutableList<IpwsNotifications$IpwsSimpleNotification> aoSimpleNotifications;
	public final ImmutableList<IpwsNotifications$IpwsRegularNotification> aoRegularNotifications;
	
	
	public IpwsNotifications$IpwsNotificationList(JSONObject jo) throws JSONException {
		ImmutableList.Builder<IpwsNotifications$IpwsSimpleNotification> osBuilder = new ImmutableList.Builder<IpwsNotifications$IpwsSimpleNotification>();
		{
			JSONArray ao = JSONUtils.optJSONArraytNotNull(jo, "aoSimpleNotifications");
			for (int i = 0; i < ao.length(); i++) {
				// getJSONObject throws a JSONException when an element is not an object, which
				// aborts the whole list instead of skipping that entry.
				JSONObject oNotification = ao.getJSONObject(i);
				// Only the presence of the oTrainId key decides the type, not its value;
				// org.json's has() is true even when the key holds JSON null.
				osBuilder.add(
						oNotification.has("oTrainId") ? new IpwsNotifications$IpwsSimpleTrainNotification(oNotification) :
					                             new IpwsNotifications$IpwsSimpleConnNotification(oNotification));
			}
		}
		this.aoSimpleNotifications = osBuilder.build();

		ImmutableList.Builder<IpwsNotifications$IpwsRegularNotification> oRegBuilder = new ImmutableList.Builder<IpwsNotifications$IpwsRegularNotification>();
		{
			JSONArray ao = JSONUtils.optJSONArraytNotNull(jo, "aoRegularNotifications");
			for (int i = 0; i < ao.length(); i++) {
				JSONObject oNotification = ao.getJSONObject(i);
				oRegBuilder.add(
						oNotification.has("oTrainId") ? new IpwsNotifications$IpwsRegularTrainNotification(oNotification) :
					                             new IpwsNotifications$IpwsRegularConnNotification(oNotification));
			}
		}
		this.aoRegularNotifications = oRegBuilder.build();
	}
}

/*
 * Train entry of a one-off notification that adds dtFrom and dtTo, parsed from the object's dtFrom
 * and dtTo strings. These two values feed the simple notification's departure and arrival texts.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsNotifications$IpwsSimpleNotificationTrainId extends IpwsNotifications$IpwsNotificationTrainId {
	public final DateTime dtFrom;
	public final DateTime dtTo;
	
	public IpwsNotifications$IpwsSimpleNotificationTrainId(JSONObject o) {
		super(o);
		this.dtFrom = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtFrom"));
		this.dtTo = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(o, "dtTo"));
	}
}

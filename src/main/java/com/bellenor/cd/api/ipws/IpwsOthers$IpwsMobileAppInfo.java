/*
 * Parsed reply of the app info call: a current version code, the alert list and a settings
 * notification trigger, which falls back to its DEFAULT when absent.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsOthers$IpwsMobileAppInfo
{
	public final int iCurrentVersionCode;
	public final IpwsOthers$AlertsList alertsList;
	public final IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger oSettingsNotificationTrigger;



	public IpwsOthers$IpwsMobileAppInfo(JSONObject oJson) throws JSONException
	{
		// Missing or non-numeric gives 0.
		this.iCurrentVersionCode = oJson.optInt("iCurrentVersionCode");
		this.alertsList = new IpwsOthers$AlertsList(JSONUtils.optJSONArraytNotNull(oJson, "aoAlerts"));
		
		IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger oSettingsNotificationTrigger;
		// isNull is true both for an absent property and for JSON null, so both use DEFAULT.
		// Otherwise the value must be an object, or getJSONObject throws.
		if(!oJson.isNull("oSettingsNotificationTrigger"))
		{
			oSettingsNotificationTrigger = new IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger(oJson.getJSONObject("oSettingsNotificationTrigger"));
		}
		else oSettingsNotificationTrigger = IpwsCustomerSatisfaction$IpwsCustomerSatisfactionSettingsNotificationTrigger.DEFAULT;
		this.oSettingsNotificationTrigger = oSettingsNotificationTrigger;
	}
}

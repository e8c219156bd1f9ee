/*
 * Declares what every refund request must supply: a numeric refund type, the URL subpath and JSON
 * property name it is sent under, modal info text, and its JSON body.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$IApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IpwsRefunds$IIpwsRefundData extends ApiBase$IApiParcelable {
	int getIRefundType();
	String getUrlSubpath();
	String getJsonPropName();
	String getSModalInfo();
	JSONObject createJSON() throws JSONException;
}

/*
 * Sends a session request to "PaymentCommonInit" with an optional payload. It parses the reply's
 * "d" object into a result that carries the fingerprint SDK setup data.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonInitParam extends IpwsCommon$IpwsParamSession<IpwsBuyProcess$IpwsPaymentCommonInitResult> {

	public final String sPayload;
  
	////////////////////////////////////////// Main params ////////////////////////////////////
	
	public IpwsBuyProcess$IpwsPaymentCommonInitParam(String sPayload) {
		super(3);

		this.sPayload = sPayload;
	}

	////////////////////////////////////////// Creating content ////////////////////////////////////
	
   	@Override protected String getSubPath() { return "PaymentCommonInit"; }
    @Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oRet) throws JSONException {
    	// TextUtils.isEmpty is true for both null and "". In either case the body gets no sPayload
    	// key, rather than an empty value.
    	if (!TextUtils.isEmpty(sPayload)) {
            oRet.put("sPayload", sPayload);
    	}
        return oRet;
   	}

    @Override protected IpwsBuyProcess$IpwsPaymentCommonInitResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oDJson) {
    	return new IpwsBuyProcess$IpwsPaymentCommonInitResult(JSONUtils.optJSONObjectNotNull(oDJson, "d"));
    }
}

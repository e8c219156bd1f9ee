/*
 * Sends a session request to "PaymentCommonProcess" with the fingerprint SDK information. It
 * parses the reply's "d" object into a result with a result URL and an optional authentication
 * object. Unlike the finish and init calls, its parsing can throw JSONException, because the
 * result constructor can.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonProcessParam extends IpwsCommon$IpwsParamSession<IpwsBuyProcess$IpwsPaymentCommonProcessResult> {

	public final IpwsBuyProcess$IpwsFingerprintSdkInfo oFingerprintSdkInfo;
  
	////////////////////////////////////////// Main params ////////////////////////////////////
	
	public IpwsBuyProcess$IpwsPaymentCommonProcessParam(IpwsBuyProcess$IpwsFingerprintSdkInfo oFingerprintSdkInfo) {
		super(3);

		this.oFingerprintSdkInfo = oFingerprintSdkInfo;
	}

	////////////////////////////////////////// Creating content ////////////////////////////////////
	
   	@Override protected String getSubPath() { return "PaymentCommonProcess"; }
    @Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oRet) throws JSONException {
    	// A null info object leaves the key out of the body. Otherwise the body gets the object's
    	// own JSON from createJSON.
    	if (oFingerprintSdkInfo != null) {
            oRet.put("oFingerprintSdkInfo", oFingerprintSdkInfo.createJSON());
    	}
        return oRet;
   	}

    @Override protected IpwsBuyProcess$IpwsPaymentCommonProcessResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oDJson) throws JSONException {
    	return new IpwsBuyProcess$IpwsPaymentCommonProcessResult(JSONUtils.optJSONObjectNotNull(oDJson, "d"));
    }
}

/*
 * Sends a session request to the "PaymentCommonFinish" sub-path with the given response string. It
 * turns the "d" object of the reply into a result holding a result URL. These overrides supply the
 * path, the body field and the reply parsing for the session base class. The value passed to super
 * matches the other payment calls here.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsBuyProcess$IpwsPaymentCommonFinishParam extends IpwsCommon$IpwsParamSession<IpwsBuyProcess$IpwsPaymentCommonFinishResult> {

	public final String sResponse;
  
	////////////////////////////////////////// Main params ////////////////////////////////////
	
	public IpwsBuyProcess$IpwsPaymentCommonFinishParam(String sResponse) {
		super(3);

		this.sResponse = sResponse;
	}

	////////////////////////////////////////// Creating content ////////////////////////////////////
	
   	@Override protected String getSubPath() { return "PaymentCommonFinish"; }
    @Override protected JSONObject getPostContentSession(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oRet) throws JSONException {
        // In Android's org.json, put with a null value removes the key, so a null sResponse is
        // left out of the body.
        oRet.put("sResponse", sResponse);
        return oRet;
   	}
    
    @Override protected IpwsBuyProcess$IpwsPaymentCommonFinishResult parseResultJson(IpwsCommon$IIpwsContext context, TaskInterfaces$ITask task, JSONObject oDJson) {
    	return new IpwsBuyProcess$IpwsPaymentCommonFinishResult(JSONUtils.optJSONObjectNotNull(oDJson, "d"));
    }
}

/*
 * Abstract base for refund request payloads keyed by a transaction code. It stores and streams
 * that code and builds the JSON request body. The refund type in that body comes from
 * getIRefundType, which this class does not define.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsRefunds$IpwsRefundData extends ApiBase$ApiParcelable implements IpwsRefunds$IIpwsRefundData {

	public final String sTransCode;
	
	public IpwsRefunds$IpwsRefundData(String sTransCode) {
		this.sTransCode = sTransCode;
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		dataOutput.write(sTransCode);
	}
	
	public IpwsRefunds$IpwsRefundData(ApiDataIO$ApiDataInput dataInput) {
		this.sTransCode = dataInput.readString();
	}

	// JSON
	@Override
	public JSONObject createJSON() throws JSONException {
		final JSONObject o = new JSONObject();
		o.put("sTransCode", sTransCode);
		o.put("iRefundType", getIRefundType());
		// The synchronize parameter comes from the global context, which must implement
		// IpwsCommon$IIpwsContext or the cast throws ClassCastException. The parameter is built
		// fresh on every call.
		o.put("oSynchronizeParam", ((IpwsCommon$IIpwsContext)GlobalContextLib.get()).createSynchronizeTicketParam().createJSON());
		return o;
	}

	public String getSTransCode() {
		return sTransCode;
	}
}

/*
 * Holds a named attachment as two strings and moves it between three forms: values given to a
 * constructor, a binary stream written by save and read back by the stream constructor that
 * CREATOR calls, and a JSON object built by createJSON. The stream constructor must read the
 * fields in the same order save writes them.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsRefunds$IpwsRefundAttachment extends ApiBase$ApiParcelable {

	public final String sName;
	public final String sData;
	
	public IpwsRefunds$IpwsRefundAttachment(String sName, String sData) {
		this.sName = sName;
		this.sData = sData;
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int depth) {
		// Writes sName before sData. The stream constructor reads them back in that order, so
		// reordering either side breaks the round trip.
		dataOutput.write(sName);
		dataOutput.write(sData);
	}

	public static final ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAttachment> CREATOR = new ApiBase$ApiCreator<IpwsRefunds$IpwsRefundAttachment>() {
		@Override
		public IpwsRefunds$IpwsRefundAttachment create(ApiDataIO$ApiDataInput dataInput) {
			return new IpwsRefunds$IpwsRefundAttachment(dataInput);
		}
		@Override
		public IpwsRefunds$IpwsRefundAttachment[] newArray(int size) {
			return new IpwsRefunds$IpwsRefundAttachment[size];
		}
	};
	
	public IpwsRefunds$IpwsRefundAttachment(ApiDataIO$ApiDataInput dataInput) {
		this.sName = dataInput.readString();
		this.sData = dataInput.readString();
	}

	// JSON
	public JSONObject createJSON() throws JSONException {
		final JSONObject o = new JSONObject();
		o.put("sName", sName);
		o.put("sData", sData);
		return o;
	}
}

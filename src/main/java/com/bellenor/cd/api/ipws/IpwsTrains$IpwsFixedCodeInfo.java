/*
 * Reads one fixed code and its two description strings from a JSON object.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsTrains$IpwsFixedCodeInfo {
	public final int cCode;
	public final String sDesc;
	public final String sDescExt;
	
	public IpwsTrains$IpwsFixedCodeInfo(JSONObject oParams) {
		byte[] buf = JSONUtils.optStringNotNull(oParams, "cCode").getBytes(BaseClasses$FixedCodeString.CHARSET_CP1250);
		// Only the first CP1250 byte of the code string is kept, masked to 0–255 so that high
		// characters stay positive; an empty string gives 0, and "A" gives 65.
		this.cCode = buf.length > 0 ? ((int)buf[0])&0xFF : 0;
		this.sDesc = JSONUtils.optStringNotNull(oParams, "sDesc");
		this.sDescExt = JSONUtils.optStringNotNull(oParams, "sDescExt");
	}
}

/*
 * Setup for a passenger name change. It holds the current name, card number and modal info, either
 * read from the server's JSON or restored from saved app data. save writes only the three strings,
 * after the base fields.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsRefunds$IpwsChangePassengerNameSetup extends IpwsRefunds$IpwsRefundSetup {

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsRefunds$IpwsChangePassengerNameSetup create(ApiDataIO$ApiDataInput in) { return new IpwsRefunds$IpwsChangePassengerNameSetup(in); }
		public IpwsRefunds$IpwsChangePassengerNameSetup[] newArray(int size) { return new IpwsRefunds$IpwsChangePassengerNameSetup[size]; }
	};

	public final String sName;
	public final String sInCardNum;
	public final String sModalInfo;

	public IpwsRefunds$IpwsChangePassengerNameSetup(JSONObject oJson) {
		super(oJson);
		
		// optStringNotNull is used for all three keys, so a missing key does not fail
		// construction.
		this.sName = JSONUtils.optStringNotNull(oJson, "sName");
		this.sInCardNum = JSONUtils.optStringNotNull(oJson, "sInCardNum");
		this.sModalInfo = JSONUtils.optStringNotNull(oJson, "sModalInfo");
	}
	
	public IpwsRefunds$IpwsChangePassengerNameSetup(ApiDataIO$ApiDataInput in) {
		super(in);
		
		// Data written by app version 117 or older is refused.
		if (in.getDataAppVersionCode() <= 117)
			throw new ApiBase$ApiIncompatibleDataVersion();

		sName = in.readString();
		sInCardNum = in.readString();
		sModalInfo = in.readString();
		
		// Data versions 169 to 182 have one more string after sModalInfo. It is read and dropped
		// so the stream stays aligned. Here it comes last, unlike in the refund data class, where
		// it comes before sModalInfo.
		if (in.getDataAppVersionCode() > 168 && in.getDataAppVersionCode() <= 182) {
			// field stored only by these data versions, skipped
			in.readString();
		}
		
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		
		out.write(sName);
		out.write(sInCardNum);
		out.write(sModalInfo);
	}
}

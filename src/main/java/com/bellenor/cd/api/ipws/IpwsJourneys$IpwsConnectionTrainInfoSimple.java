/*
 * Train leg with only the base fields, built from JSON or the binary stream and saved exactly as
 * the base saves it. It has no station code strings of its own, so both getters return the shared
 * default code string object.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionTrainInfoSimple extends IpwsJourneys$IpwsConnectionTrainInfoBase {
	public IpwsJourneys$IpwsConnectionTrainInfoSimple(JSONObject jObj) throws JSONException {
		super(jObj);
	}
	
	public IpwsJourneys$IpwsConnectionTrainInfoSimple(ApiDataIO$ApiDataInput in) {
		super(in);
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
	}

	/**
	 * Callers holding the base type get the default object here rather than null.
	 */
	@Override public BaseClasses$FixedCodeString getSStationFixedCodes1() { return BaseClasses$FixedCodeString.DEFAULT; }
	@Override public BaseClasses$FixedCodeString getSStationFixedCodes2() { return BaseClasses$FixedCodeString.DEFAULT; }
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsJourneys$IpwsConnectionTrainInfoSimple create(ApiDataIO$ApiDataInput in) {
			return new IpwsJourneys$IpwsConnectionTrainInfoSimple(in);
		}
		
		@Override
		public IpwsJourneys$IpwsConnectionTrainInfoSimple[] newArray(int length) {
			return new IpwsJourneys$IpwsConnectionTrainInfoSimple[length];
		}
	};
}

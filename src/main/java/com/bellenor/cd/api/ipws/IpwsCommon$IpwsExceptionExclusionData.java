/*
 * Parcelable record of one exception or exclusion entry from an IPWS reply. It is built from JSON
 * and saved or restored in a fixed field order. Missing JSON keys fall back to false, 0 or an
 * empty string through the opt accessors.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class IpwsCommon$IpwsExceptionExclusionData extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsCommon$IpwsExceptionExclusionData create(ApiDataIO$ApiDataInput input) {
			return new IpwsCommon$IpwsExceptionExclusionData(input);
		}
		
		public IpwsCommon$IpwsExceptionExclusionData[] newArray(int size) {
			return new IpwsCommon$IpwsExceptionExclusionData[size];
		}
	};

	
	public final boolean bException;
	public final String sSection;
	public final boolean bBeforeConnection;
	public final DateTime dtUpdated;
	
	public final int iFirstStation;
	public final int iLastStation;
	public final String sDetailUrl;
	public final int iType;

	public IpwsCommon$IpwsExceptionExclusionData(JSONObject jObj) {
		this.bException = jObj.optBoolean("bException");
		this.sSection = JSONUtils.optStringNotNull(jObj, "sSection");
		this.bBeforeConnection = jObj.optBoolean("bBeforeConnection");
		
		// The update time is parsed only for entries flagged as exceptions. Every other entry gets
		// the minimum UTC date, so dtUpdated is never null.
		if(bException) {
			this.dtUpdated = IpwsUtils.convertJSONToDateTime(JSONUtils.optStringNotNull(jObj, "dtUpdated"));
		} else {
			this.dtUpdated = TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
		}
		
		this.iFirstStation = jObj.optInt("iFirstStation");
		this.iLastStation = jObj.optInt("iLastStation");
		this.sDetailUrl = JSONUtils.optStringNotNull(jObj, "sDetailUrl");
		this.iType = jObj.optInt("iType");
	}
	
	public IpwsCommon$IpwsExceptionExclusionData(ApiDataIO$ApiDataInput input) {
		// Data saved by app version 278 or older has a different layout, so reading it throws
		// ApiIncompatibleDataVersion instead of misreading the fields.
		if(input.getDataAppVersionCode() <= 278) {
			throw new ApiBase$ApiIncompatibleDataVersion();
		}
		
		this.bException = input.readBoolean();
		this.sSection = input.readString();
		this.bBeforeConnection = input.readBoolean();
		this.dtUpdated = input.readDateTime();
		this.iFirstStation = input.readInt();
		this.iLastStation = input.readInt();
		this.sDetailUrl = input.readString();
		this.iType = input.readInt();
	}

	/**
	 * The write order must match the read order in the input constructor, and the version check
	 * there assumes this layout.
	 */
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		output.write(bException);
		output.write(sSection);
		output.write(bBeforeConnection);
		output.write(dtUpdated);
		output.write(iFirstStation);
		output.write(iLastStation);
		output.write(sDetailUrl);
		output.write(iType);
	}
}

/*
 * Parcelable snapshot of a train's position and delay from an IPWS reply. It is filled from JSON
 * with defaults for missing keys, and saved and restored in one fixed field order.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsCommon$IpwsTrainPos extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsCommon$IpwsTrainPos create(ApiDataIO$ApiDataInput input) {
			return new IpwsCommon$IpwsTrainPos(input);
		}
		
		public IpwsCommon$IpwsTrainPos[] newArray(int size) {
			return new IpwsCommon$IpwsTrainPos[size];
		}
	};
	
	public final String sNum1;
	public final String sNum2;
	public final String sType;
	public final String sDestination;
	public final String sPosition;
	public final String sActualArr;
	public final String sActualDep;
	public final String sDelay;
	/**
	 * Integer.MIN_VALUE marks a delay missing from the JSON, which keeps it apart from a real
	 * delay of 0.
	 */
	public final int iDelay;
	public final boolean bDelayAnticipated;
	public final boolean bDiversion;
	public final int iNextStation;
	public final boolean bNotDispatched;
	
	/**
	 * Missing string keys become empty strings and missing booleans become false. A missing
	 * iNextStation becomes 0.
	 */
	public IpwsCommon$IpwsTrainPos(JSONObject jObj) {
		this.sNum1 = JSONUtils.optStringNotNull(jObj, "sNum1");
		this.sNum2 = JSONUtils.optStringNotNull(jObj, "sNum2");
		this.sType = JSONUtils.optStringNotNull(jObj, "sType");
		this.sDestination = JSONUtils.optStringNotNull(jObj, "sDestination");
		this.sPosition = JSONUtils.optStringNotNull(jObj, "sPosition");
		this.sActualArr = JSONUtils.optStringNotNull(jObj, "sActualArr");
		this.sActualDep = JSONUtils.optStringNotNull(jObj, "sActualDep");
		this.iDelay = jObj.optInt("iDelay", Integer.MIN_VALUE);
		this.sDelay = JSONUtils.optStringNotNull(jObj, "sDelay");
		this.bDelayAnticipated = jObj.optBoolean("bDelayAnticipated");
		this.bDiversion = jObj.optBoolean("bDiversion");
		this.iNextStation = jObj.optInt("iNextStation");
		this.bNotDispatched = jObj.optBoolean("bNotDispatched");
	}
	
	/**
	 * The read order must match save exactly, including iDelay coming before sDelay in both, or
	 * later fields would be misread.
	 */
	public IpwsCommon$IpwsTrainPos(ApiDataIO$ApiDataInput input) {
		this.sNum1 = input.readString();
		this.sNum2 = input.readString();
		this.sType = input.readString();
		this.sDestination = input.readString();
		this.sPosition = input.readString();
		this.sActualArr = input.readString();
		this.sActualDep = input.readString();
		this.iDelay = input.readInt();
		this.sDelay = input.readString();
		this.bDelayAnticipated = input.readBoolean();
		this.bDiversion = input.readBoolean();
		this.iNextStation = input.readInt();
		this.bNotDispatched = input.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		output.write(sNum1);
		output.write(sNum2);
		output.write(sType);
		output.write(sDestination);
		output.write(sPosition);
		output.write(sActualArr);
		output.write(sActualDep);
		output.write(iDelay);
		output.write(sDelay);
		output.write(bDelayAnticipated);
		output.write(bDiversion);
		output.write(iNextStation);
		output.write(bNotDispatched);
	}
}

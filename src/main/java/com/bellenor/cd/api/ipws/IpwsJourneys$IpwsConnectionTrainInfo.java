/*
 * Describes one train leg of a detailed connection. On top of the shared base fields it adds the
 * timetable index, train number, position list, flags, a trace string, two station code strings
 * and an occupancy level. It is built from server JSON or the binary stream. The base class always
 * reads or writes its part first, so these fields follow the base fields in the stream.
 */
package com.bellenor.cd.api.ipws;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpwsJourneys$IpwsConnectionTrainInfo extends IpwsJourneys$IpwsConnectionTrainInfoBase {
	public final int iTTIndex;
	public final int iTrain;
	public final ImmutableList<IpwsCommon$IpwsTrainPos> aoTrainPos;
	public final int iFlags,iOperationalFlags;
	public final String sTrace;
	public final BaseClasses$FixedCodeString sStationFixedCodes1, sStationFixedCodes2;
	
	public final int iOccupancyLevel;
	
	public IpwsJourneys$IpwsConnectionTrainInfo(JSONObject jObj) throws JSONException {
		super(jObj);
		this.iTTIndex = jObj.optInt("iTTIndex");
		this.iTrain = jObj.optInt("iTrain");
		ImmutableList.Builder<IpwsCommon$IpwsTrainPos> aoTrainPosBuilder = new ImmutableList.Builder<IpwsCommon$IpwsTrainPos>();
		JSONArray aoTrainPosJa = JSONUtils.optJSONArraytNotNull(jObj, "aoTrainPos");
		for (int i = 0; i < aoTrainPosJa.length(); i++) aoTrainPosBuilder.add(new IpwsCommon$IpwsTrainPos(aoTrainPosJa.getJSONObject(i)));
		this.aoTrainPos = aoTrainPosBuilder.build();
		this.iFlags = jObj.optInt("iFlags");
		this.sTrace = JSONUtils.optStringNotNull(jObj, "sTrace");
		// The extension part of each station code string is always null here, unlike sFixedCodes
		// in the base, which takes sFixedCodesExt.
		this.sStationFixedCodes1 = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(jObj, "sStationFixedCodes1"), null);
		this.sStationFixedCodes2 = new BaseClasses$FixedCodeString(JSONUtils.optStringNotNull(jObj, "sStationFixedCodes2"), null);
		this.iOperationalFlags = jObj.optInt("iOperationalFlags");
		this.iOccupancyLevel = jObj.optInt("iOccupancyLevel");
	}
	
	/**
	 * The order differs from the JSON constructor: iOperationalFlags is read after the station
	 * codes, matching save rather than the assignment order above.
	 */
	public IpwsJourneys$IpwsConnectionTrainInfo(ApiDataIO$ApiDataInput in) {
		super(in);
		this.iTTIndex = in.readInt();
		this.iTrain = in.readInt();
		this.aoTrainPos = in.readImmutableList(IpwsCommon$IpwsTrainPos.CREATOR);
		this.iFlags = in.readInt();
		this.sTrace = in.readString();
		this.sStationFixedCodes1 = (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
		this.sStationFixedCodes2 = (BaseClasses$FixedCodeString) in.readObject(BaseClasses$FixedCodeString.CREATOR);
		this.iOperationalFlags = in.readInt();
		// When the stream's data version code is 263 or lower, nothing is read and occupancy is 0;
		// save always writes the value, so streams written by save are read with it.
		this.iOccupancyLevel = in.getDataAppVersionCode() <= 263 ? 0 : in.readInt();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		out.write(iTTIndex);
		out.write(iTrain);
		out.write(aoTrainPos, flags);
		out.write(iFlags);
		out.write(sTrace);
		out.write(sStationFixedCodes1, flags);
		out.write(sStationFixedCodes2, flags);
		out.write(iOperationalFlags);
		out.write(iOccupancyLevel);
	}

	/**
	 * These getters expose the station codes to code that holds only the base type; the simple
	 * subclass returns defaults instead.
	 */
	@Override public BaseClasses$FixedCodeString getSStationFixedCodes1() { return sStationFixedCodes1; }
	@Override public BaseClasses$FixedCodeString getSStationFixedCodes2() { return sStationFixedCodes2; }
	
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public IpwsJourneys$IpwsConnectionTrainInfo create(ApiDataIO$ApiDataInput in) {
			return new IpwsJourneys$IpwsConnectionTrainInfo(in);
		}
		
		@Override
		public IpwsJourneys$IpwsConnectionTrainInfo[] newArray(int length) {
			return new IpwsJourneys$IpwsConnectionTrainInfo[length];
		}
	};
}

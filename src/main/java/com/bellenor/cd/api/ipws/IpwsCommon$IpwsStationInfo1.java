/*
 * Station place built from IPWS JSON or from saved data. It holds a name, a stop ID and a location
 * point. Country, region, flags and tariff zone are fixed empty or zero values, and equality
 * covers the three stored fields.
 */
package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.base.BaseClasses$IStopId;
import com.bellenor.cd.api.base.BaseClasses$StopId;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsCommon$IpwsStationInfo1 extends ApiBase$ApiParcelable implements BaseClasses$IPlace {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsCommon$IpwsStationInfo1 create(ApiDataIO$ApiDataInput input) {
			return new IpwsCommon$IpwsStationInfo1(input);
		}
		
		public IpwsCommon$IpwsStationInfo1[] newArray(int size) {
			return new IpwsCommon$IpwsStationInfo1[size];
		}
	};
	
	public final String sName;
	public final BaseClasses$IStopId stopId;
	public final LocPoint locPoint;
	
	
	public IpwsCommon$IpwsStationInfo1(String sName, BaseClasses$IStopId stopId, LocPoint locPoint) {
		this.sName = sName;
		this.stopId = stopId;
		this.locPoint = locPoint;
	}
	
	/**
	 * "iKey" becomes the stop ID, with 0 when it is missing. Missing coordinates give NaN, since
	 * optDouble defaults to NaN.
	 */
	public IpwsCommon$IpwsStationInfo1(JSONObject jObj) {
		this.sName = JSONUtils.optStringNotNull(jObj, "sName");
		this.stopId = new BaseClasses$StopId(jObj.optLong("iKey"));
		this.locPoint = new LocPoint(jObj.optDouble("dCoorX"), jObj.optDouble("dCoorY"));
	}

	/**
	 * The stop ID is read together with its class name, so any IStopId implementation written by
	 * save is restored. The read order must match save.
	 */
	public IpwsCommon$IpwsStationInfo1(ApiDataIO$ApiDataInput input) {
		this.sName = input.readString();
		this.stopId = (BaseClasses$IStopId)input.readParcelableWithName();
		this.locPoint = (LocPoint)input.readObject(LocPoint.CREATOR);
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		output.write(sName);
		output.writeWithName(stopId, flags);
		output.write(locPoint, flags);
	}

	/**
	 * Both this and equals use the same three fields through null-safe helpers, so a null stopId
	 * or locPoint is allowed.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(sName);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(stopId);
		hash = 29 * hash + EqualsUtils.hashCodeCheckNull(locPoint);
		return hash;
	}


	@Override
	public boolean equals(Object o) {
	   if (this == o) return true;
	   if (!(o instanceof IpwsCommon$IpwsStationInfo1)) return false;
	   IpwsCommon$IpwsStationInfo1 s = (IpwsCommon$IpwsStationInfo1)o;
	   return EqualsUtils.equalsCheckNull(sName, s.sName) && EqualsUtils.equalsCheckNull(stopId, s.stopId) 
			   && EqualsUtils.equalsCheckNull(locPoint, s.locPoint);
	}

	@Override
	public BaseClasses$IStopId getPlaceId() {
		return stopId;
	}

	@Override
	public String getFullName(TaskInterfaces$ITaskContext taskContext) {
		return sName;
	}

	/**
	 * The stored point is returned whatever current location is passed in.
	 */
	@Override
	public LocPoint getLocPoint(LocPoint currentLocation) {
		return locPoint;
	}

	@Override
	public boolean canDisplayName() {
		return !TextUtils.isEmpty(sName);
	}

	@Override
	public String getBaseName(TaskInterfaces$ITaskContext taskContext) {
		return sName;
	}

	/**
	 * Stations carry no country, region, flags or tariff zone, so these four getters return
	 * constant empty or zero values.
	 */
	@Override
	public String getCountry() {
		return "";
	}

	@Override
	public String getRegion() {
		return "";
	}

	@Override
	public int getPlaceFlags() {
		return 0;
	}

	@Override
	public int getTariffZone() {
		return 0;
	}
}

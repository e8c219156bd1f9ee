/*
 * Station details shown to the user, built from a web-service station info, from offline timetable
 * data or from serialized data. The offline constructor fills only the key, name, position and
 * flags, leaving every other text empty and every list empty. The input constructor branches on
 * the data's app version, so older records load with defaults for fields they lack. save always
 * writes the full current layout. shouldShowIdsDeparturesPage decides from the indicator table
 * names and the error text.
 */
package com.bellenor.cd.api.cmn;

import android.text.TextUtils;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationInfo;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationService;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.location.LocPoint;
import com.google.common.collect.ImmutableList;

public class CmnStations$StationInfo extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator<CmnStations$StationInfo> CREATOR = new ApiBase$ApiCreator<CmnStations$StationInfo>()
	{
		@Override public CmnStations$StationInfo create(ApiDataIO$ApiDataInput input) { return new CmnStations$StationInfo(input); }
		@Override public CmnStations$StationInfo[] newArray(int length) { return new CmnStations$StationInfo[length]; }
	};
	
	private final long stationKey;
	private final String name;
	private final LocPoint locPoint;
	private final String region;
	private final String checkinInfo;
	private final ImmutableList<String> lines;
	private final ImmutableList<String> transitSystems;
	private final ImmutableList<IpwsStations$IpwsStationService> services;
	private final ImmutableList<IpwsStations$IpwsStationService> accessibilities;
	public final int stationInfoFlags;
	public final ImmutableList<String> idsTables;
	public final String idsTablesError;
	public final String mapUrl;
	
	public CmnStations$StationInfo(IpwsStations$IpwsStationInfo info) {
		// The key comes from the place id of the nested basic info.
		stationKey = info.info.getPlaceId().getStationKey();
		name = info.info.sName;
		locPoint = info.info.locPoint;
		region = info.sRegion;
		checkinInfo = info.sCheckin;
		lines = info.asTrace;
		transitSystems = info.asIDS;
		services = info.aoService;
		accessibilities = info.aoAccessibility;
		stationInfoFlags = info.iFlags;
		idsTables = info.asIdsTables;
		idsTablesError = info.sIdsTablesError;
		mapUrl = info.sMapUrl;
	}
	
	public CmnStations$StationInfo(CppCommon$CppContextWrp context, CppPlaces$CppGroupPoi startPoi, long stationKey, boolean hasIds) {
		this.stationKey = stationKey;
		name = startPoi.getFullName(context);
		locPoint = startPoi.getLocPoint(context);
		region = "";
		checkinInfo = "";
		// Empty immutable lists rather than null, so callers can iterate without checks.
		lines = ImmutableList.of();
		transitSystems = ImmutableList.of();
		services = ImmutableList.of();
		accessibilities = ImmutableList.of();
		stationInfoFlags = hasIds ? 2 : 0;
		idsTables = ImmutableList.of();
		idsTablesError = "";
		mapUrl = "";
	}
	
	public CmnStations$StationInfo(ApiDataIO$ApiDataInput input) {
		stationKey = input.readLong();
		name = input.readString();
		locPoint = input.readObject(LocPoint.CREATOR);
		region = input.readString();
		checkinInfo = input.readString();
		lines = input.readStrings();
		transitSystems = input.readStrings();
		services = input.readImmutableList(IpwsStations$IpwsStationService.CREATOR);
		accessibilities = input.readImmutableList(IpwsStations$IpwsStationService.CREATOR);
		if (input.getDataAppVersionCode() <= 163) {
			// older data stored a boolean here instead of the flags
			input.readBoolean();
			// The value read above is discarded; flags start at 0.
			stationInfoFlags = 0;
		}
		else {
			stationInfoFlags = input.readInt();
		}
		// Indicator tables exist from version 162 on, so versions 162 and 163 read both the old
		// boolean and the tables. Example: data at version 150 gets an empty table list and empty
		// error text.
		if (input.getDataAppVersionCode() < 162) {
			idsTables = ImmutableList.of();
			idsTablesError = "";
		}
		else {
			idsTables = input.readStrings();
			idsTablesError = input.readString();
		}
		// The map url is present only in data newer than version 286.
		if (input.getDataAppVersionCode() <= 286) {
			mapUrl = "";
		}
		else {
			mapUrl = input.readString();
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		// Every field is written unconditionally, so data written now always matches the newest
		// branch of the reading constructor.
		output.write(stationKey);
		output.write(name);
		output.write(locPoint, version);
		output.write(region);
		output.write(checkinInfo);
		output.writeStrings(lines);
		output.writeStrings(transitSystems);
		output.write(services, version);
		output.write(accessibilities, version);
		output.write(stationInfoFlags);
		output.writeStrings(idsTables);
		output.write(idsTablesError);
		output.write(mapUrl);
	}

	public long getStationKey() {
		return stationKey;
	}

	public String getName() {
		return name;
	}

	public LocPoint getLocPoint()
	{
		return locPoint;
	}
	
	public String getRegion()
	{
		return region;
	}

	public String getCheckinInfo()
	{
		return checkinInfo;
	}

	public ImmutableList<String> getLines() {
		return lines;
	}

	public ImmutableList<String> getTransitSystems() {
		return transitSystems;
	}

	public ImmutableList<IpwsStations$IpwsStationService> getServices() {
		return services;
	}

	public ImmutableList<IpwsStations$IpwsStationService> getAccessibilities() {
		return accessibilities;
	}
	
	public boolean shouldShowIdsDeparturesPage() {
		// True when at least one indicator table exists or there is error text. Both are empty
		// from the offline constructor, so offline info never shows the page.
		return idsTables.size() > 0 || !TextUtils.isEmpty(idsTablesError);
	}
}

/*
 * Row of a station departure or arrival board, built from a web-service table train, from a native
 * find-departures trip, or from serialized data. The service constructor formats platform and
 * track labels, builds a combined train name and copies the service flags. The native constructor
 * takes times, destination, vias and route description from the trip's stops and leaves platform,
 * owner and positions empty. save and the input constructor share one field order.
 */
package com.bellenor.cd.api.cmn;

import android.content.Context;
import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsTransportDetail;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsTableTrain;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.tt.cg.an.wrp.WrpFindDeparturesAlg;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CmnStations$StationTrainBoardItem extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator<CmnStations$StationTrainBoardItem> CREATOR = new ApiBase$ApiCreator<CmnStations$StationTrainBoardItem>()
	{
		@Override public CmnStations$StationTrainBoardItem create(ApiDataIO$ApiDataInput input) { return new CmnStations$StationTrainBoardItem(input); }
		@Override public CmnStations$StationTrainBoardItem[] newArray(int length) { return new CmnStations$StationTrainBoardItem[length]; }
	};
	
	private final String id;
	private final CmnCommon$ITrainId trainId;
	private final DateTime dateTime;
	private final ImmutableList<CmnCommon$TrainPosition> positions;
	private final String direction;
	private final String vias;
	private final String platform;
	private final String platformShort;
	private final String trainType;
	private final String trainName;
	private final String trainNames;
	private final String trainDesc;
	private final String owner;
	private final int tableTrainInfo;
	private final boolean infoInDirection;
	
	public CmnStations$StationTrainBoardItem(Context context, IpwsStations$IpwsTableTrain tableTrain, String combId, boolean arrivals) {
		// The id encodes the table's combined id together with the train's timetable index and
		// train number.
		this.id = CmnUtils$CmnTripUtils.encodeIpwsTrainId(combId, tableTrain.iTTIndex, tableTrain.iTrain);
		this.trainId = new CmnCommon$TrainId(tableTrain, arrivals);
		this.dateTime = tableTrain.dtDateTime;
		this.positions = CmnCommon$TrainPosition.convertFromIpws(tableTrain.aoTrainPos);
		
		this.direction = tableTrain.sDestination;
		this.vias = createViasString(tableTrain.asDirection);
		boolean isEmptyStand = TextUtils.isEmpty(tableTrain.sStand);
		boolean isEmptyTrack = TextUtils.isEmpty(tableTrain.sTrack);
		StringBuilder sb = new StringBuilder();
		StringBuilder sbShort = new StringBuilder();
		// Labels switch to abbreviations when both stand and track exist. Example: stand 2 and
		// track 5 give "<platform_abbrev> 2 / <track_abbrev> 5" with short form "2/5"; stand 2
		// alone gives "<platform> 2" with short form "2".
		if (!isEmptyStand) {
			sb.append(context.getString(!isEmptyTrack ? R$string.platform_abbrev : R$string.platform) + " " + tableTrain.sStand);
			sbShort.append(tableTrain.sStand);
		}
		if (!isEmptyTrack) {
			if (!isEmptyStand) {
				sb.append(" / ");
				sbShort.append("/");
			}
			sb.append(context.getString(!isEmptyStand ? R$string.track_abbrev : R$string.track) + " " + tableTrain.sTrack);
			sbShort.append(tableTrain.sTrack);
		}
		this.platform = sb.toString();
		this.platformShort = sbShort.toString();
		this.trainType = tableTrain.sType;
		this.trainName = tableTrain.sNum2;
		
		sb = new StringBuilder();
		// Starts from the generated train name and adds the owner after a comma. The line follows
		// after a comma when no owner was added, otherwise after a space. Example: owner AB and
		// line S1 give "name, AB S1"; with no owner the result is "name, S1".
		sb.append(CmnUtils$CmnTripUtils.generateTrainName(tableTrain.sType, tableTrain.sNum1, tableTrain.sNum2));
		boolean isNextSegment = true;
		if (!TextUtils.isEmpty(tableTrain.sOwnerAbbr)) {
			sb.append(", " + tableTrain.sOwnerAbbr);
			isNextSegment = false;
		}
		if (!TextUtils.isEmpty(tableTrain.sIDSLine)) {
			sb.append(isNextSegment ? ", " : " ");
			sb.append(tableTrain.sIDSLine);
		}
		this.trainNames = sb.toString();
		
		this.trainDesc = tableTrain.sTrace;
		this.owner = tableTrain.sOwnerAbbr;
		
		this.tableTrainInfo = tableTrain.iTableTrainInfo;
		this.infoInDirection = tableTrain.bInfoInDirection;
	}
	
	public CmnStations$StationTrainBoardItem(CppGroups$CppGroup group, CppCommon$CppContextWrp context, boolean arrivals, CppTrips.CppTripSection tripSec, long fdTripAtCPtr) {
		final CppTrips.CppTrip trip = tripSec.getTrip();
		final DateMidnight baseDate = tripSec.getBaseDate();
		final int tripStopIndFrom = tripSec.getTripStopInd1();
		int tripStopIndTo = tripSec.getOptTripStopInd2();
		// A negative second index means the section has none. The destination then becomes the
		// first stop for arrivals and the last stop otherwise.
		if (tripStopIndTo < 0) {
			if (arrivals)
				tripStopIndTo = 0;
			else
				tripStopIndTo = trip.getTripLength(context) - 1;
		}
		
		this.id = CmnUtils$CmnTripUtils.encodeCppTripId(trip);
		// The train id takes the timetable's last day, the trip number, the stop id, and the
		// arrival or departure time at the section's first stop, plus the default transport
		// detail.
		this.trainId = new CmnCommon$TrainId(trip.getTt().getLastDay(), trip.getTripNumber(context, tripStopIndFrom), trip.getTripStopStopId(context, tripStopIndFrom),
				arrivals ? trip.getTripStopInTime(context, baseDate, tripStopIndFrom) : trip.getTripStopOutTime(context, baseDate, tripStopIndFrom),
				arrivals, IpwsJourneys$IpwsTransportDetail.DEFAULT);
		// Uses the same time as the train id: arrival at the stop for arrivals, departure
		// otherwise.
		this.dateTime = arrivals ? trip.getTripStopInTime(context, baseDate, tripStopIndFrom) : trip.getTripStopOutTime(context, baseDate, tripStopIndFrom);
		this.positions = ImmutableList.of();
		
		this.direction = trip.getTripStopGroupPoi(context, tripStopIndTo).getFullName(context);
		
		ImmutableList.Builder<String> viasBuild = ImmutableList.builder();
		// Via names come from the stop indices the native result lists for this trip, in that
		// order.
		final int viasLength = WrpFindDeparturesAlg.WrpFdTrip.WrpVia.getLength(fdTripAtCPtr);
		for (int i = 0; i < viasLength; ++i) {
			viasBuild.add(trip.getTripStopGroupPoi(context, WrpFindDeparturesAlg.WrpFdTrip.WrpVia.getTripStopIndex(fdTripAtCPtr, i)).getFullName(context));
		}
		this.vias = createViasString(viasBuild.build());
		
		this.platform = "";
		this.platformShort = "";
		this.trainType = trip.getVehAbbrev(context, tripStopIndFrom);
		this.trainName = trip.getTripName(context, tripStopIndFrom);
		this.trainNames = "" + CmnUtils$CmnTripUtils.generateTrainName(this.trainType,
				trip.getTripNumber(context, tripStopIndFrom), this.trainName);
		this.owner = "";
		int tripLength = trip.getTripLength(context);
		// The description spans the trip's first and last stops. Example: a trip of length 4 uses
		// stops 0 and 3.
		this.trainDesc = trip.getTripStopGroupPoi(context, 0).getFullName(context) + " - " +
				trip.getTripStopGroupPoi(context, tripLength - 1).getFullName(context);
		
		// The native path has no service flags, so these are 0 and false.
		this.tableTrainInfo = 0;
		this.infoInDirection = false;
	}
	
	public CmnStations$StationTrainBoardItem(ApiDataIO$ApiDataInput input) {
		this.id = input.readString();
		// The train id is read together with its type name, matching writeWithName in save, since
		// the field is typed only by its interface.
		this.trainId = input.readParcelableWithName();
		this.dateTime = input.readDateTime();
		this.positions = input.readImmutableList(CmnCommon$TrainPosition.CREATOR);
		this.direction = input.readString();
		this.vias = input.readString();
		this.platform = input.readString();
		this.platformShort = input.readString();
		this.trainType = input.readString();
		this.trainName = input.readString();
		this.trainNames = input.readString();
		this.trainDesc = input.readString();
		this.owner = input.readString();
		this.tableTrainInfo = input.readInt();
		// Data at app version 65 or earlier has no such value, so it defaults to false.
		if (input.getDataAppVersionCode() <= 65)
			this.infoInDirection = false;
		else
			this.infoInDirection = input.readBoolean();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		output.write(id);
		output.writeWithName(trainId, version);
		output.write(dateTime);
		output.write(positions, version);
		output.write(direction);
		output.write(vias);
		output.write(platform);
		output.write(platformShort);
		output.write(trainType);
		output.write(trainName);
		output.write(trainNames);
		output.write(trainDesc);
		output.write(owner);
		output.write(tableTrainInfo);
		output.write(infoInDirection);
	}

	public String getId()
	{
		return id;
	}

	public CmnCommon$ITrainId getTrainId()
	{
		return trainId;
	}
	
	public DateTime getDateTime()
	{
		return dateTime;
	}

	public ImmutableList<CmnCommon$TrainPosition> getPositions()
	{
		return positions;
	}

	public String getDirection()
	{
		return direction;
	}

	public String getVias()
	{
		return vias;
	}

	public String getPlatform()
	{
		return platform;
	}
	
	public String getPlatformShort()
	{
		return platformShort;
	}

	public String getTrainType()
	{
		return trainType;
	}

	public String getTrainNames()
	{
		return trainNames;
	}

	public String getOwner()
	{
		return owner;
	}
	
	public int getTableTrainInfo()
	{
		return tableTrainInfo;
	}

	public boolean getInfoInDirection()
	{
		return infoInDirection;
	}

	public int getDelayMinutesValidNotNegative()
	{
		// A delay is reported only with exactly one position; native items have none, so they
		// always return 0.
		if (positions.size() == 1)
			return positions.get(0).getDelayMinutesValidNotNegative();
		else
			return 0;
	}

	/**
	 * Joins names with ", " and no trailing separator; an empty list gives an empty string.
	 */
	private static String createViasString(List<String> asDirection) {
		StringBuilder sb = new StringBuilder();
		for (String item : asDirection) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(item);
		}
		return sb.toString();
	}
}

/*
 * Display row of an indicator table board, built from one web-service table train or restored from
 * serialized data. The constructor preformats the text fields: destination, comma-separated vias,
 * a localized stand label and a combined trip name. Positions are converted from the service
 * format, and the delay is derived from them.
 */
package com.bellenor.cd.api.cmn;

import android.content.Context;
import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsTableTrain;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;

public class CmnStations$StationIdsBoardItem extends ApiBase$ApiParcelable
{
	public static final ApiBase$ApiCreator<CmnStations$StationIdsBoardItem> CREATOR = new ApiBase$ApiCreator<CmnStations$StationIdsBoardItem>()
	{
		@Override public CmnStations$StationIdsBoardItem create(ApiDataIO$ApiDataInput input) { return new CmnStations$StationIdsBoardItem(input); }
		@Override public CmnStations$StationIdsBoardItem[] newArray(int length) { return new CmnStations$StationIdsBoardItem[length]; }
	};
	
	public final DateTime dateTime;
	public final ImmutableList<CmnCommon$TrainPosition> positions;
	public final String fullTripName;
	public final String direction;
	public final String vias;
	public final String stand;
	public final int tableTrainInfo;
	
	public CmnStations$StationIdsBoardItem(Context context, IpwsStations$IpwsTableTrain tableTrain) {
		this.dateTime = tableTrain.dtDateTime;
		this.positions = CmnCommon$TrainPosition.convertFromIpws(tableTrain.aoTrainPos);
		
		this.direction = tableTrain.sDestination;
		this.vias = createViasString(tableTrain.asDirection);
		// A null or empty stand gives an empty string rather than a bare label.
		if (!TextUtils.isEmpty(tableTrain.sStand))
			this.stand = context.getString(R$string.stand) + " " + tableTrain.sStand;
		else
			this.stand = "";
		// Starts from the line text and adds the owner abbreviation after a comma only when both
		// are present. Example: line S1 with owner AB gives "S1, AB"; an empty line with owner AB
		// gives "AB".
		StringBuilder sb = new StringBuilder(tableTrain.sIDSLine);
		if (!TextUtils.isEmpty(tableTrain.sOwnerAbbr)) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(tableTrain.sOwnerAbbr);
		}
		this.fullTripName = sb.toString();
		this.tableTrainInfo = tableTrain.iTableTrainInfo;
	}
	
	/**
	 * The read order differs from the field declaration order but matches save, so change both
	 * together.
	 */
	public CmnStations$StationIdsBoardItem(ApiDataIO$ApiDataInput input) {
		this.dateTime = input.readDateTime();
		this.positions = input.readImmutableList(CmnCommon$TrainPosition.CREATOR);
		this.direction = input.readString();
		this.vias = input.readString();
		this.stand = input.readString();
		this.fullTripName = input.readString();
		this.tableTrainInfo = input.readInt();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int version) {
		output.write(dateTime);
		output.write(positions, version);
		output.write(direction);
		output.write(vias);
		output.write(stand);
		output.write(fullTripName);
		output.write(tableTrainInfo);
	}

	public int getDelayMinutesValidNotNegative()
	{
		// A delay is reported only when exactly one position exists; none or several give 0.
		if (positions.size() == 1)
			return positions.get(0).getDelayMinutesValidNotNegative();
		else
			return 0;
	}

	/**
	 * Joins the items with ", " and no trailing separator; an empty list gives an empty string.
	 * Example: [A, B] gives "A, B".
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

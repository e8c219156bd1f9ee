/*
 * Identifies one train leg by pairing an ITrainIdDepArr with the transfer time from the previous
 * leg. It is built from a web-service record, from native trip data for a stop range and date, or
 * from a stream. save writes the two fields in the same order the stream constructor reads them.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfoBase;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

import org.joda.time.DateMidnight;
import org.joda.time.Duration;

public class CmnFindJourneys$FjTrainId extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public CmnFindJourneys$FjTrainId create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjTrainId(in); }
		public CmnFindJourneys$FjTrainId[] newArray(int size) { return new CmnFindJourneys$FjTrainId[size]; }
	};
		
	// ============================================= CLASS FIELDS ============================================
	private final CmnCommon$ITrainIdDepArr               	id;
	private final Duration 		                            transferFromPrev;		// čas na přestup z předchozího vlaku
	// ============================================= END CLASS FIELDS ============================================
	
	public CmnFindJourneys$FjTrainId(IpwsJourneys$IpwsConnectionTrainInfoBase trainInfo) {
		this.id = new CmnCommon$TrainIdDepArr(trainInfo);
		// iLinkDist is taken as whole minutes. For example, 7 gives a duration of 7 minutes.
		this.transferFromPrev = Duration.standardMinutes(trainInfo.iLinkDist);
	}

	public CmnFindJourneys$FjTrainId(CppCommon$CppContextWrp ctx, CppTrips.CppTrip tr, int correctedStartIndex, int correctedEndIndex, DateMidnight ddm, Duration fromPrev) {
		this.id = new CmnCommon$TrainIdDepArr(ctx, tr, correctedStartIndex, correctedEndIndex, ddm);
		// The duration is stored as passed in, with no conversion.
		this.transferFromPrev = fromPrev;
	}
	
	public CmnFindJourneys$FjTrainId(ApiDataIO$ApiDataInput in) {
		// The field's type is an interface, so it is read with readParcelableWithName, paired with
		// writeWithName in save. The two calls must stay matched.
		this.id = (CmnCommon$ITrainIdDepArr)in.readParcelableWithName();
		this.transferFromPrev = in.readDuration();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(this.id, flags);
		out.write(this.transferFromPrev);
	}

	// ============================================ GETTERS FOR FIELDS ============================================
	public CmnCommon$ITrainIdDepArr getId() { return id; }
	public Duration getTransferFromPrev() { return transferFromPrev; }
}

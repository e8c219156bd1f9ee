/*
 * Holds one train leg of a found journey as immutable values that can be written to and read from
 * an ApiDataIO stream. It is built in one of three ways: from a web-service train record, from
 * native timetable trip data between two stop indices, or from a stream. The stream constructor
 * checks the data's app version code to decide which fields are present, and fills in defaults for
 * older data. Each instance owns a FjTrainId, and createTrainIdDepArrs collects the ids held
 * inside them.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfoBase;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.joda.time.DateMidnight;
import org.joda.time.Duration;

public class CmnFindJourneys$FjTrain extends ApiBase$ApiParcelable {
	/**
	 * Factory that stream readers such as readObject(CREATOR) use to rebuild single instances and
	 * arrays.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public CmnFindJourneys$FjTrain create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjTrain(in); }
		public CmnFindJourneys$FjTrain[] newArray(int size) { return new CmnFindJourneys$FjTrain[size]; }
	};
	
	// ============================================= CLASS FIELDS ============================================
	private final CmnFindJourneys$FjTrainId          trainId;
	private final String	 	                type;							// např. "SC" (zkratka)
	private final String		                name;							// např. "523" (často číslo)
	private final String		                numIds;							// např. "1234 12345"
	private final String		                carrierAndIds;					// např. "ČD 1234 12345"
	private final String		                platformFrom;					// např. "1"
	private final String		                platformTo;						// např. "5A"
	private final BaseClasses$FixedCodeString	fixedCodesFrom;					// stop notes k zastávce odkud se jede
	private final BaseClasses$FixedCodeString	fixedCodesTo;					// stop notes k zastávce kam se jede
	private final BaseClasses$FixedCodeString   trainFixesCodes;				// train base/notes
	/**
	 * Only bit 0 is read here, by getHistorical. The native constructor sets it, and older stream
	 * data is mapped onto it.
	 */
	private final int				            baseFlags;						// bit 0: historický vlak
	// ============================================= END CLASS FIELDS ============================================
	
	public CmnFindJourneys$FjTrain(IpwsJourneys$IpwsConnectionTrainInfoBase trainInfo) {
		this.trainId = new CmnFindJourneys$FjTrainId(trainInfo);
		this.type = trainInfo.sType;
		this.name = trainInfo.sNum2;
		this.numIds = trainInfo.sNumIds;
		this.carrierAndIds = trainInfo.sNum3;
		this.platformFrom = trainInfo.sFromStand;
		this.platformTo = trainInfo.sToStand;
		this.fixedCodesFrom = trainInfo.getSStationFixedCodes1();
		this.fixedCodesTo = trainInfo.getSStationFixedCodes2();
		this.trainFixesCodes = trainInfo.sFixedCodes;
		this.baseFlags = trainInfo.iBaseFlags;
	}
	
	/**
	 * correctedStartIndex and correctedEndIndex select the boarding and alighting stops, and the
	 * type and name come from the start stop. The numbering, carrier and platform strings have no
	 * native source here, so they are left empty.
	 */
	public CmnFindJourneys$FjTrain(CppCommon$CppContextWrp ctx, CppGroups$CppGroup trGr, CppTrips.CppTrip tr, int correctedStartIndex, int correctedEndIndex, DateMidnight ddm, Duration fromPrev, boolean showOnlyForTrain) {
		this.trainId = new CmnFindJourneys$FjTrainId(ctx, tr, correctedStartIndex, correctedEndIndex, ddm, fromPrev);
		this.type = tr.getVehAbbrev(ctx, correctedStartIndex);
		this.name = tr.getTripName(ctx, correctedStartIndex);
		this.numIds = "";
		this.carrierAndIds = "";
		this.platformFrom = "";
		this.platformTo = "";
		this.fixedCodesFrom = tr.getTripStopNotesTtFont(ctx, correctedStartIndex, showOnlyForTrain);
		this.fixedCodesTo = tr.getTripStopNotesTtFont(ctx, correctedEndIndex, showOnlyForTrain);
		this.trainFixesCodes = tr.getTrainBaseStopNotesTtFont(ctx, correctedStartIndex, correctedEndIndex);
		// Bit 0 is set only when the trip contains the note "h.v.". No other bit is set on this
		// path.
		this.baseFlags = tr.containsTripNote(ctx, "h.v.") ? 1 : 0;
	}
	
	/**
	 * Reads the fields in exactly the order save writes them. Each version check is inclusive:
	 * data written with code 306 or lower has no numIds, so numIds becomes empty, while code 307
	 * reads it.
	 */
	public CmnFindJourneys$FjTrain(ApiDataIO$ApiDataInput in) {
		this.trainId = (CmnFindJourneys$FjTrainId)in.readObject(CmnFindJourneys$FjTrainId.CREATOR);
		this.type = in.readString();
		this.name = in.readString();
		this.numIds = in.getDataAppVersionCode() <= 306 ? "" : in.readString();
		this.carrierAndIds = in.getDataAppVersionCode() <= 191 ? "" : in.readString();
		this.platformFrom = in.readString();
		this.platformTo = in.readString();
		// Data from code 56 or lower stores the stop notes as plain strings, which are wrapped
		// here with a null second argument.
		if (in.getDataAppVersionCode() <= 56) {
			this.fixedCodesFrom = new BaseClasses$FixedCodeString(in.readString(), null);
			this.fixedCodesTo = new BaseClasses$FixedCodeString(in.readString(), null);
		} else {
			this.fixedCodesFrom = (BaseClasses$FixedCodeString)in.readObject(BaseClasses$FixedCodeString.CREATOR);
			this.fixedCodesTo = (BaseClasses$FixedCodeString)in.readObject(BaseClasses$FixedCodeString.CREATOR);
		}
		boolean hist = false;
		// Only codes 162 through 275 carry this boolean, which sits between the stop notes and the
		// train notes. save never writes it.
		if (in.getDataAppVersionCode() >= 162 && in.getDataAppVersionCode() <= 275)	hist = in.readBoolean();
		// Data from code 174 or lower has no train notes, so the shared DEFAULT is used.
		if (in.getDataAppVersionCode() <= 174) {
			this.trainFixesCodes = BaseClasses$FixedCodeString.DEFAULT;
		} else {
			this.trainFixesCodes = (BaseClasses$FixedCodeString)in.readObject(BaseClasses$FixedCodeString.CREATOR);
		}
		// For code 275 or lower the boolean becomes bit 0: true gives 1 and false gives 0. Newer
		// data stores the whole int.
		if (in.getDataAppVersionCode() <= 275) {
			this.baseFlags = hist ? 1 : 0;
		} else {
			this.baseFlags = in.readInt();
		}
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(this.trainId, flags);
		out.write(this.type);
		out.write(this.name);
		out.write(this.numIds);
		out.write(this.carrierAndIds);
		out.write(this.platformFrom);
		out.write(this.platformTo);
		out.write(this.fixedCodesFrom, flags);
		out.write(this.fixedCodesTo, flags);
		out.write(this.trainFixesCodes, flags);
		out.write(this.baseFlags);
	}

	// ============================================ GETTERS FOR FIELDS ============================================
	public CmnFindJourneys$FjTrainId getTrainId() { return trainId; }
	public String getType() { return type; }
	public String getName() { return name; }
	public String getNumIds() { return numIds; }
	public String getCarrierAndIds() { return carrierAndIds; }
	public String getPlatformFrom() { return platformFrom; }
	public String getPlatformTo() { return platformTo; }
	public BaseClasses$FixedCodeString getFixedCodesFrom() { return fixedCodesFrom; }
	public BaseClasses$FixedCodeString getFixedCodesTo() { return fixedCodesTo; }
	public int getBaseFlags() { return baseFlags; }
	public BaseClasses$FixedCodeString getTrainFixesCodes() { return trainFixesCodes; }
	// ============================================= OTHER GETTERS ===============================================
	public boolean getHistorical() { return (baseFlags & 1) != 0; }
	// ============================================ STATIC GETTERS ===============================================
	public static ImmutableList<CmnCommon$ITrainIdDepArr> createTrainIdDepArrs(Collection<? extends CmnFindJourneys$FjTrain> trains) {
		ImmutableList.Builder<CmnCommon$ITrainIdDepArr> list = ImmutableList.builder();
		for (CmnFindJourneys$FjTrain train : trains) {
			list.add(train.getTrainId().getId());
		}
		return list.build();
	}
}

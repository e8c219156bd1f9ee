/*
 * Extends the train leg with detail values: timetable and train indices, train positions,
 * train-level fixed codes, a flags word, a description, operational flags and an occupancy level.
 * Like its parent, it is built from a web-service record, from native trip data or from a stream,
 * and save appends its fields after the parent's. The native constructor walks the trip's notes
 * through WrpTtComp to build the fixed codes, and takes the flags and description from the trip's
 * stops. The other two paths copy the values as given.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsConnectionTrainInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DateMidnight;
import org.joda.time.Duration;

public class CmnFindJourneys$FjTrainDetail extends CmnFindJourneys$FjTrain {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public CmnFindJourneys$FjTrainDetail create(ApiDataIO$ApiDataInput in) { return new CmnFindJourneys$FjTrainDetail(in); }
		public CmnFindJourneys$FjTrainDetail[] newArray(int size) { return new CmnFindJourneys$FjTrainDetail[size]; }
	};
	
	// ============================================= CLASS FIELDS ============================================
	private final int						                 ttIndex;
	private final int							             trainIndex;
	private final ImmutableList<CmnCommon$TrainPosition> positions;
	private final BaseClasses$FixedCodeString				 fixedCodes;					// fixní kódy k vlaku
	/**
	 * On the native path, bit 0 reflects the start stop and bit 1 the end stop.
	 */
	private final int											 flags;
	private final String			                         desc;
	private final int                                        operationalFlags;
	private final int                                        occupancyLevel;
	// ============================================= END CLASS FIELDS ============================================
	
	public CmnFindJourneys$FjTrainDetail(IpwsJourneys$IpwsConnectionTrainInfo trainInfo) {
		super(trainInfo);
		this.ttIndex = trainInfo.iTTIndex;
		this.trainIndex = trainInfo.iTrain;
		this.positions = CmnCommon$TrainPosition.convertFromIpws(trainInfo.aoTrainPos);
		this.fixedCodes = trainInfo.sFixedCodes;
		this.flags = trainInfo.iFlags;
		this.desc = trainInfo.sTrace;
		this.operationalFlags = trainInfo.iOperationalFlags;
		this.occupancyLevel = trainInfo.iOccupancyLevel;
	}
	
	/**
	 * Always passes true as showOnlyForTrain. Values with no native source are fixed: both indices
	 * are -1, positions is empty, and operationalFlags and occupancyLevel are 0.
	 */
	public CmnFindJourneys$FjTrainDetail(CppCommon$CppContextWrp ctx, CppGroups$CppGroup trGr, CppTrips.CppTrip tr, int correctedStartIndex, int correctedEndIndex, DateMidnight ddm, Duration fromPrev) {
		super(ctx, trGr, tr, correctedStartIndex, correctedEndIndex, ddm, fromPrev, true);
		this.ttIndex = -1;
		this.trainIndex = -1;
		this.positions = ImmutableList.<CmnCommon$TrainPosition>of();
		
		// fixní kódy k vlaku
		final long ttCompPtr = tr.getTt().getTtComp(ctx).getPointer();
		int trNotesCount = WrpTtComp.WrpTrips.WrpNotes.getLength(ttCompPtr, tr.getTripInd());
		ArrayList<Integer> fixCodes = new ArrayList<Integer>();
		ArrayList<Boolean> fixRev = new ArrayList<Boolean>();
		// Holds the "char|rev" keys already taken, so that each pair appears only once in
		// fixedCodes.
		HashSet<String> processed = new HashSet<String>();
		final int cppDate = CppUtils$CppDateTimeUtils.getCppDate(ddm);
		// One wrapper is shared by every pass of the loop. It goes into isTripNoteApplicable and
		// its value is read for rev right after, so rev refers only to the note just tested.
		CommonClasses$BoolMutableWrp tripNoteResult = new CommonClasses$BoolMutableWrp();
		// A note is kept only if bit 0 of its flags is set, it is valid on the journey date, and
		// it applies between the two stop indices. The checks run in that order, and the first one
		// that fails skips the note.
		for (int noteIndex = 0; noteIndex < trNotesCount; ++noteIndex) {
			if ((WrpTtComp.WrpTrips.WrpNotes.getFlags(ttCompPtr, tr.getTripInd(), noteIndex) & 1) == 0)
				continue;
			if (!WrpTtComp.WrpTrips.WrpNotes.isValidOn(ttCompPtr, tr.getTripInd(), noteIndex, cppDate)) 
				continue;
			if (!tr.isTripNoteApplicable(ttCompPtr, noteIndex, correctedStartIndex, correctedEndIndex, tripNoteResult)) 
				continue;
			
			int ttFontChar = WrpTtComp.WrpTrips.WrpNotes.getTtFontChar(ttCompPtr, tr.getTripInd(), noteIndex);
			// rev is true only when bit 0x40 is set in the note's flags and tripNoteResult also
			// holds true.
			boolean rev = ((WrpTtComp.WrpTrips.WrpNotes.getFlags(ttCompPtr, tr.getTripInd(), noteIndex) & 0x40) != 0) && tripNoteResult.value;
				
			// jen unikátní kombinace znaku a příznaku
			String uniq = Integer.toString(ttFontChar) + "|" + (rev ? "true" : "false");
			if (!processed.add(uniq))
				continue;
			
			fixCodes.add(ttFontChar);
			fixRev.add(rev);
		}
		
		long stopId1 = tr.getTripStopStopId(ctx, correctedStartIndex);
		long stopId2 = tr.getTripStopStopId(ctx, correctedEndIndex);
		
		this.fixedCodes = new BaseClasses$FixedCodeString(fixCodes, fixRev);
		// If isStationKeyCz is true for the start stop and false for the end stop, flags is 1. If
		// it is true for both, flags is 3.
		this.flags = (CppPlaces$CppGroupPoi.isStationKeyCz(stopId1) ? (1 << 0) : 0) | (CppPlaces$CppGroupPoi.isStationKeyCz(stopId2) ? (1 << 1) : 0);
		final int tripLength = tr.getTripLength(ctx);
		// Names the first and last stops of the whole trip, not the boarding and alighting stops
		// of this leg.
		this.desc = tr.getTripStopGroupPoi(ctx, 0).getFullName(ctx) + " - " + tr.getTripStopGroupPoi(ctx, tripLength - 1).getFullName(ctx);
		this.operationalFlags = 0;
		this.occupancyLevel = 0;
	}
	
	public CmnFindJourneys$FjTrainDetail(ApiDataIO$ApiDataInput in) {
		// Reads the parent's fields first, matching save, which calls super.save before writing
		// its own fields.
		super(in);
		this.ttIndex = in.readInt();
		this.trainIndex = in.readInt();
		this.positions = in.readImmutableList(CmnCommon$TrainPosition.CREATOR);
		// Data from code 56 or lower stores the fixed codes as a plain string.
		this.fixedCodes = in.getDataAppVersionCode() <= 56 ? new BaseClasses$FixedCodeString(in.readString(), null) : (BaseClasses$FixedCodeString)in.readObject(BaseClasses$FixedCodeString.CREATOR);
		this.flags = in.readInt();
		this.desc = in.readString();
		this.operationalFlags = in.readInt();
		// Data from code 263 or lower has no occupancy level, so it becomes 0.
		this.occupancyLevel = in.getDataAppVersionCode() <= 263 ? 0 : in.readInt();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		// Must come first, so that the parent's fields come before these in the stream, as the
		// stream constructor expects.
		super.save(out, flags);
		out.write(this.ttIndex);
		out.write(this.trainIndex);
		out.write(this.positions, flags);
		out.write(this.fixedCodes, flags);
		out.write(this.flags);
		out.write(this.desc);
		out.write(this.operationalFlags);
		out.write(this.occupancyLevel);
	}

	// ============================================ GETTERS FOR FIELDS ============================================
	public int getTtIndex() { return ttIndex; }
	public int getTrainIndex() { return trainIndex; }
	public ImmutableList<CmnCommon$TrainPosition> getPositions() { return positions; }
	public BaseClasses$FixedCodeString getFixedCodes() { return fixedCodes; }
	public int getFlags() { return flags; }
	public String getDesc() { return desc; }
	public int getOperationalFlags() { return operationalFlags; }
	public int getOccupancyLevel() { return occupancyLevel; }
}

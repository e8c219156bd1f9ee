/*
 * Java-side handles for a trip, a section of a trip and a vehicle category inside a native
 * timetable. Each handle holds a timetable object plus integer indexes and reads every attribute
 * on demand through static wrapper calls that take a native component pointer. CppTrip is built
 * from a native trip pointer or from an identifier, hash and index; both factories reject a trip
 * they cannot resolve with a trip-not-found task error. Its getters fetch
 * tt.getTtComp(ctx).getPointer() on each call and convert native strings, multilingual strings and
 * times to Java values, using the timetable's current language. Equality and hash codes use only
 * the held fields and never touch native data.
 */
package com.bellenor.cd.api.cpp;

import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;
import static com.bellenor.liban.utils.EqualsUtils.hashCodeCheckNull;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.api.base.BaseClasses$Note;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppError;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTts$CppTt;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.cpp.CppUtils$CppMStringUtils;
import com.bellenor.cd.api.cpp.CppUtils$CppStringUtils;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.liban.base.CommonClasses$LargeHash;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpTrip;
import com.bellenor.tt.cg.an.wrp.WrpCommon$WrpTripSection;
import com.bellenor.tt.cg.an.wrp.WrpTtBase.WrpVehicleCats;
import com.bellenor.tt.cg.an.wrp.WrpTtComp.WrpTrips;
import com.bellenor.tt.cg.an.wrp.WrpTtComp.WrpTrips.WrpNotes;
import com.bellenor.tt.cg.an.wrp.WrpTtComp.WrpTrips.WrpStops;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CppTrips {

	public static class CppTrip {
		final private CppTts$CppTt tt;
		final private int tripInd;
		
		@SneakyThrows
		public static CppTrip createFromPtr(CppCommon$CppContextWrp ctx, CppGroups$CppGroup group, long tripCPtr) {
			// A negative index means the native side could not place the trip, so it is rejected
			// before any timetable lookup.
			int tripInd = WrpCommon$WrpTrip.getTripIndex(tripCPtr);
			if (tripInd < 0) {
				throw new TaskErrors$TaskException(CppFuncBase$CppError.createTripNotFound(ctx.createDebugInfoErr()));
			}
			// The timetable is found through the component pointer that the trip itself reports,
			// looked up in the group's component, so the trip and the timetable come from the same
			// native data.
			return new CppTrip(
				group.getGroupComp(ctx).getTtCompByPtr(WrpCommon$WrpTrip.getTtCompCPtr(tripCPtr)).getTt(),
				tripInd
			);
			
		}
		@SneakyThrows
		public static CppTrip createFromDecodedInfo(CppCommon$CppContextWrp ctx, CppGroups$CppGroup group, String ttIdent, CommonClasses$LargeHash ttHash, int tripInd) {
			// Two checks both give the same trip-not-found error: the identifier must be known to
			// the group, and the timetable's current hash must equal the supplied hash. The trip
			// index is not range-checked here.
			if (!group.containsTtByIdent(ttIdent)) {
				throw new TaskErrors$TaskException(CppFuncBase$CppError.createTripNotFound(ctx.createDebugInfoErr()));
			}
			CppTts$CppTt tt = group.getTtByIdent(ttIdent);
			if (!tt.getHash().equals(ttHash)) {
				throw new TaskErrors$TaskException(CppFuncBase$CppError.createTripNotFound(ctx.createDebugInfoErr()));
			}
			return new CppTrip(
				tt,
				tripInd
			);
		}
		
		public CppTrip(CppTts$CppTt tt, int tripInd) {
			this.tt = tt;
			this.tripInd = tripInd;
		}
		
		public CppTts$CppTt getTt() {
			return tt;
		}
		
		public int getTripInd() {
			return tripInd;
		}
		/**
		 * Combines the same two fields that equals compares, so equal trips hash alike.
		 */
		@Override public int hashCode(){
			int hash = 17;
			hash = hash * 29 + hashCodeCheckNull(tt);
			hash = hash * 29 + tripInd;
			return hash;
		}
		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof CppTrip)) return false;
			CppTrip other = (CppTrip)obj;
			return
				equalsCheckNull(tt, other.tt)
				&& tripInd == other.tripInd
			;
		}
		
		public String getVehAbbrev(CppCommon$CppContextWrp ctx, int buffCidx) {
			return getName(ctx, buffCidx, 0, true);
		}
		public String getTripNumber(CppCommon$CppContextWrp ctx, int buffCidx) {
			return getName(ctx, buffCidx, 2, true);
		}
		public String getTripName(CppCommon$CppContextWrp ctx, int buffCidx) {
			return getName(ctx, buffCidx, 3, true);
		}
		/**
		 * The name is generated natively from the component pointer, this trip's index, the buffer
		 * index, the timetable's current language and the requested name type. The named getters
		 * above differ only in the fixed name type they pass, and all of them allow an empty
		 * result.
		 */
		public String getName(CppCommon$CppContextWrp ctx, int buffCidx, int wrpNameType, boolean allowEmpty) {
			return CppUtils$CppStringUtils.getFromCpp(
				WrpTrips.generateNameS(
					tt.getTtComp(ctx).getPointer(),
					tripInd,
					buffCidx,
					tt.getCurrentLangIndex(ctx.context),
					wrpNameType,
					allowEmpty,
					0
				),
				true
			);
		}
		
		public int getTripLength(CppCommon$CppContextWrp ctx) {
			return WrpStops.getLength(tt.getTtComp(ctx).getPointer(), tripInd);
		}
		/**
		 * The native in-time of the stop is resolved against the caller's base date by
		 * getDateTime; the out-time method below does the same with the departure value.
		 */
		public DateTime getTripStopInTime(CppCommon$CppContextWrp ctx, DateMidnight tripBaseDate, int tripStopInd) {
			return CppUtils$CppDateTimeUtils.getDateTime(
				tripBaseDate,
				WrpStops.getInTime(tt.getTtComp(ctx).getPointer(), tripInd, tripStopInd)
			);
		}
		public DateTime getTripStopOutTime(CppCommon$CppContextWrp ctx, DateMidnight tripBaseDate, int tripStopInd) {
			return CppUtils$CppDateTimeUtils.getDateTime(
				tripBaseDate,
				WrpStops.getOutTime(tt.getTtComp(ctx).getPointer(), tripInd, tripStopInd)
			);
		}
		/**
		 * The tripInd parameter hides the field, so the base date is computed for the index passed
		 * in, not necessarily for this trip. lastTripDate reaches the native call only through an
		 * int cast.
		 */
		public DateMidnight getTripBaseDate(CppCommon$CppContextWrp ctx, int tripInd, long lastTripDate, DateTime baseDate, boolean beforeTimeIsOk) {
			return CppUtils$CppDateTimeUtils.getDateFromCpp(
				WrpStops.getBaseDate(tt.getTtComp(ctx).getPointer(), tripInd,
				CppUtils$CppDateTimeUtils.getCppDateTime(baseDate),
				beforeTimeIsOk, (int)lastTripDate)
			);
		}
		public int getTripStopStopInd(CppCommon$CppContextWrp ctx, int tripStopInd) {
			return WrpStops.getStopIndex(tt.getTtComp(ctx).getPointer(), tripInd, tripStopInd);
		}
		public long getTripStopStopId(CppCommon$CppContextWrp ctx, int tripStopInd) {
			// Both stop lookups first map the trip-stop position to the timetable's stop index,
			// then resolve that index against the timetable.
			return CppPlaces$CppGroupPoi.getStopId(ctx, tt, getTripStopStopInd(ctx, tripStopInd));
		}
		public CppPlaces$CppGroupPoi getTripStopGroupPoi(CppCommon$CppContextWrp ctx, int tripStopInd) {
			return CppPlaces$CppGroupPoi.createFromStopInd(ctx, tt, getTripStopStopInd(ctx, tripStopInd));
		}
		
		public BaseClasses$Note getNote(CppCommon$CppContextWrp ctx, int noteInd) {
			long ttCompCPtr = tt.getTtComp(ctx).getPointer();
			int langIdx = tt.getCurrentLangIndex(ctx.context);
			// Symbol and text are read in the timetable's current language, while the font
			// character and flags are taken as raw values.
			return new BaseClasses$Note(
				CppUtils$CppMStringUtils.getFromCpp(WrpNotes.getSymbolMs(ttCompCPtr, tripInd, noteInd), langIdx, true),
				CppUtils$CppMStringUtils.getFromCpp(WrpNotes.getTextMs(ttCompCPtr, tripInd, noteInd), langIdx, true),
				WrpNotes.getTtFontChar(ttCompCPtr, tripInd, noteInd),
				WrpNotes.getFlags(ttCompCPtr, tripInd, noteInd)
			);
		}
		public ImmutableList<BaseClasses$Note> getNotes(CppCommon$CppContextWrp ctx, int flagsMask) {
			long ttCompCPtr = tt.getTtComp(ctx).getPointer();
			int notesCount = WrpNotes.getLength(ttCompCPtr, tripInd);
			ArrayList<BaseClasses$Note> res = new ArrayList<>();
			HashMap<Integer, Integer> typeToResIdx = new HashMap<>();
			for (int i = 0; i < notesCount; ++i) {
				int flags = WrpNotes.getFlags(ttCompCPtr, tripInd, i);
				// A mask of -1 keeps every note. Any other mask keeps a note only if it shares a
				// bit with the note's flags, so a mask of 0 keeps none.
				if (flagsMask == -1 || ((flags & flagsMask) != 0)) {
					BaseClasses$Note note = getNote(ctx, i);
					// A note with both bit 1 and bit 0x40 set is merged with earlier such notes
					// that have the same font character. The first one keeps its place, and later
					// texts are appended after "; ". Example: texts "A" then "B" under the same
					// character become one note "A; B".
					if ((note.getFlags() & 1) != 0 && (note.getFlags() & 0x40) != 0) {
						// tu delam vyjimku, ze kdyz by byla totozna symbolova id, tak je sloucim
						Integer idx = typeToResIdx.get(note.getTtFontChar());
						if (idx == null) {
							typeToResIdx.put(note.getTtFontChar(), res.size());
							res.add(note);
						}
						else {
							BaseClasses$Note origNote = res.get(idx);
							res.set(idx, origNote.cloneWtText(origNote.getText() + "; " + note.getText()));
						}
					}
					else {
						res.add(note);
					}
				}
			}
			return ImmutableList.copyOf(res);
		}
		
		public BaseClasses$FixedCodeString getTripStopNotesTtFont(CppCommon$CppContextWrp ctx, int tripStopInd, boolean allowDistinctNotes) {
			long ttCompCPtr = tt.getTtComp(ctx).getPointer();
			int notesCount = WrpStops.WrpNotes.getLength(ttCompCPtr, tripInd, tripStopInd);
			ArrayList<Integer> chars = new ArrayList<>();
			// Codes 'D' and 't' are always kept, while 'v', 'l' and 'm' are kept only when
			// allowDistinctNotes is set. Order is kept and duplicates are not removed. An empty
			// list is still wrapped, with no fallback to DEFAULT.
			for (int i = 0; i < notesCount; ++i) {
				int cod = WrpStops.WrpNotes.getTtFontChar(ttCompCPtr, tripInd, tripStopInd, i);
				boolean applicable;
				if (cod == 'D' || cod == 't') {
					applicable = true;
				}
				else if (cod == 'v' || cod == 'l' || cod == 'm') {
					applicable = allowDistinctNotes;
				}
				else {
					applicable = false;
				}
				if (applicable) {
					chars.add(cod);
				}
			}
			return new BaseClasses$FixedCodeString(chars, null);
		}
		/**
		 * tripInd1 and tripInd2 bound a range of trip stops of this trip, which is identified by
		 * the field. A note with no sections applies to the whole trip and leaves customizedFilter
		 * false. customizedFilter must be non-null, since it is reset on entry.
		 */
		public boolean isTripNoteApplicable(long ttCompCPtr, int noteInd, int tripInd1, int tripInd2, CommonClasses$BoolMutableWrp customizedFilter) {
			customizedFilter.value = false;
			int sectionsCount = WrpNotes.getTripSectionsLength(ttCompCPtr, tripInd, noteInd);
			if (sectionsCount > 0) {
				// pouze nektere useky vlaku plati
				for (int i = 0; i < sectionsCount; i++) {
					// jestli je to v casti vlaku, ktera nas zajima
					int fromInd = WrpNotes.getTripStopFromInd(ttCompCPtr, tripInd, noteInd, i);
					int toInd = WrpNotes.getTripStopToInd(ttCompCPtr, tripInd, noteInd, i);
					// The first section that overlaps the open range decides the result.
					// customizedFilter is true when that section does not span the whole range.
					// Example: for range 2..6, section 0..4 overlaps with the flag true, while
					// section 1..8 overlaps with the flag false.
					if (fromInd < tripInd2 && toInd > tripInd1) {
						customizedFilter.value = (fromInd > tripInd1 || toInd < tripInd2);
						return true;
					}
				}
				
				// nikdo to nezmiňuje
				return false;
			}
			else {
				return true;
			}
		}
		public BaseClasses$FixedCodeString getTrainBaseStopNotesTtFont(CppCommon$CppContextWrp ctx, int tripInd1, int tripInd2) {
			long ttCompCPtr = tt.getTtComp(ctx).getPointer();
			int notesCount = WrpNotes.getLength(ttCompCPtr, tripInd);
			ArrayList<Integer> distinctCodes = new ArrayList<>();
			for (int i = 0; i < notesCount; ++i) {
				int cod = WrpNotes.getTtFontChar(ttCompCPtr, tripInd, i);
				// Only 'V' and 'W' notes are considered, and each code is added at most once, in
				// first-seen order. The customized flag returned through the wrapper is ignored
				// here.
				if (cod == 'V' || cod == 'W') {
					CommonClasses$BoolMutableWrp customizedFilter = new CommonClasses$BoolMutableWrp();
					if (isTripNoteApplicable(ttCompCPtr, i, tripInd1, tripInd2, customizedFilter) && !distinctCodes.contains(cod)) {
						distinctCodes.add(cod);
					}
				}
			}
			// With no matching code, the shared DEFAULT is returned instead of an empty code
			// string.
			if (distinctCodes.size() > 0) {
				return new BaseClasses$FixedCodeString(distinctCodes, null);
			}
			else {
				return BaseClasses$FixedCodeString.DEFAULT;
			}
		}
		
		public boolean containsTripNote(CppCommon$CppContextWrp ctx, String noteSymbol) {
			long ttCompCPtr = tt.getTtComp(ctx).getPointer();
			int notesCount = WrpNotes.getLength(ttCompCPtr, tripInd);
			for (int i = 0; i < notesCount; ++i) {
				// Symbols are read with language index 0, not the current language, so noteSymbol
				// must be given in that language to match.
				String symbol = CppUtils$CppMStringUtils.getFromCpp(WrpNotes.getSymbolMs(ttCompCPtr, tripInd, i), 0, true);
				if (equalsCheckNull(noteSymbol, symbol)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Section of a trip between two trip-stop positions on a given base date. Equality and hash
	 * use all four fields.
	 */
	public static class CppTripSection {
		final private CppTrip trip;
		final private int tripStopInd1;
		final private int optTripStopInd2;
		final private DateMidnight baseDate;
		
		
		/**
		 * The trip is resolved through CppTrip.createFromPtr, so an unresolvable trip throws
		 * trip-not-found here too. The second index is the native out-stop index and the date is
		 * converted from the native value.
		 */
		public static CppTripSection createFromPtr(CppCommon$CppContextWrp ctx, CppGroups$CppGroup group, long tripSectionCPtr) {
			return new CppTripSection(
				CppTrip.createFromPtr(ctx, group, WrpCommon$WrpTripSection.getTripCPtr(tripSectionCPtr)),
				WrpCommon$WrpTripSection.getInTripStopIndex(tripSectionCPtr),
				WrpCommon$WrpTripSection.getOutTripStopIndex(tripSectionCPtr),
				CppUtils$CppDateTimeUtils.getDateFromCpp(WrpCommon$WrpTripSection.getBaseDate(tripSectionCPtr))
			);
		}
		
		public CppTripSection(CppTrip trip, int tripStopInd1, int optTripStopInd2, DateMidnight baseDate) {
			this.trip = trip;
			this.tripStopInd1 = tripStopInd1;
			this.optTripStopInd2 = optTripStopInd2;
			this.baseDate = baseDate;
		}
		
		public CppTrip getTrip() {
			return trip;
		}
		
		public int getTripStopInd1() {
			return tripStopInd1;
		}
		
		public int getOptTripStopInd2() {
			return optTripStopInd2;
		}
		
		public DateMidnight getBaseDate() {
			return baseDate;
		}
		@Override public int hashCode(){
			int hash = 17;
			hash = hash * 29 + hashCodeCheckNull(trip);
			hash = hash * 29 + tripStopInd1;
			hash = hash * 29 + optTripStopInd2;
			hash = hash * 29 + hashCodeCheckNull(baseDate);
			return hash;
		}
		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof CppTripSection)) return false;
			CppTripSection other = (CppTripSection)obj;
			return
				equalsCheckNull(trip, other.trip)
				&& tripStopInd1 == other.tripStopInd1
				&& optTripStopInd2 == other.optTripStopInd2
				&& equalsCheckNull(baseDate, other.baseDate)
			;
		}
	}

	/**
	 * Reads from the timetable's base component rather than its trip component. It has no equals
	 * or hashCode, so two instances compare by identity.
	 */
	public static class CppVehCat {
		final private CppTts$CppTt tt;
		final private int vehCatInd;
		
		
		public CppVehCat(CppTts$CppTt tt, int vehCatInd) {
			this.tt = tt;
			this.vehCatInd = vehCatInd;
		}
		
		public int getId(CppCommon$CppContextWrp ctx) {
			return WrpVehicleCats.getId(tt.getTtBase(ctx).getPointer(), vehCatInd);
		}
		public String getName(CppCommon$CppContextWrp ctx, int wrpNameTag) {
			// The name is chosen by the given tag in the timetable's current language.
			return CppUtils$CppStringUtils.getFromCpp(WrpVehicleCats.getNameByTagS(tt.getTtBase(ctx).getPointer(), vehCatInd, tt.getCurrentLangIndex(ctx.context), wrpNameTag), true);
		}
	}
}

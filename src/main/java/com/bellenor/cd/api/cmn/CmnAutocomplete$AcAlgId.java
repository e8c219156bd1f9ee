/*
 * Identifies one setup of the native autocomplete algorithm by two integer flag masks,
 * poiCatFlagsAny and poiCatFlagsNone, and can build that algorithm for a group. The two masks are
 * written and read as plain ints in one fixed order. equals and hashCode both use exactly these
 * two fields, so two ids with the same masks compare equal and hash alike. createAlg builds the
 * native object and wraps it with a dispose callback. createSuggestionsFromCpp is the shared step
 * that the offline search parameters use to turn a native suggestion list into places.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$CppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppGroups$CppGroup;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.cpp.CppPlaces$CppGroupPoi;
import com.bellenor.cd.api.cpp.CppTts$CppTt;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.WrpAutoComplete;
import com.bellenor.tt.cg.an.wrp.WrpAutoComplete$WrpAcPlace$WrpGroupPoi;
import com.google.common.collect.ImmutableList;

public class CmnAutocomplete$AcAlgId extends ApiBase$ApiParcelable implements CppFuncBase$ICppGroupAlgId {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcAlgId> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcAlgId>() {
		public CmnAutocomplete$AcAlgId create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcAlgId(in); }
		public CmnAutocomplete$AcAlgId[] newArray(int size) { return new CmnAutocomplete$AcAlgId[size]; }
	};

	private final int poiCatFlagsAny;
	private final int poiCatFlagsNone;

	public CmnAutocomplete$AcAlgId(int poiCatFlagsAny, int poiCatFlagsNone) {
		this.poiCatFlagsAny = poiCatFlagsAny;
		this.poiCatFlagsNone = poiCatFlagsNone;
	}

	/**
	 * Reads the masks in the same order save writes them; if either side changes order, every
	 * stored or transferred id is read back with its masks swapped.
	 */
	public CmnAutocomplete$AcAlgId(final ApiDataIO$ApiDataInput in) {
		this.poiCatFlagsAny = in.readInt();
		this.poiCatFlagsNone = in.readInt();
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		out.write(poiCatFlagsAny);
		out.write(poiCatFlagsNone);
	}

	@Override
	public int hashCode() {
		// Starts from 17 and, for each mask, multiplies by 29 and adds it: masks 0 and 0 give (17
		// * 29 + 0) * 29 + 0 = 14297, masks 1 and 0 give 14326.
		return (17 * 29 + poiCatFlagsAny) * 29 + poiCatFlagsNone;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		else if (!(o instanceof CmnAutocomplete$AcAlgId))
			return false;

		final CmnAutocomplete$AcAlgId acAlgIdEx = (CmnAutocomplete$AcAlgId)o;

		return this.poiCatFlagsAny == acAlgIdEx.poiCatFlagsAny && this.poiCatFlagsNone == acAlgIdEx.poiCatFlagsNone;
	}

	@Override
	public int getAlgClass() {
		return 1;
	}

	@Override
	public CppFuncBase$ICppGroupAlg createAlg(final CppCommon$CppContextWrp contextWrp, final CppGroups$CppGroup group) {
		// Builds inside a disposer block, but the algorithm pointer is not handed to this
		// disposer; it goes to CppGroupAlg together with its own dispose callback.
		return CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows<CppFuncBase$ICppGroupAlg>() {
			public CppFuncBase$ICppGroupAlg using(CppNatObjects$CppDisposer disposer) throws TaskErrors$TaskException {
				// Fills one language index per tt, in the group's tt order, taken for the current
				// context; a group with no tts gives an empty table and a length of 0.
				final int tts_len = group.getTts().size();
				int[] langIndexesTable = new int[tts_len];
				for (int i = 0; i < tts_len; ++i) {
					CppTts$CppTt tt = group.getTts().get(i);
					langIndexesTable[i] = tt.getCurrentLangIndex(contextWrp.context);
				}

				// The group base pointer and the language table come first, then four empty long
				// arrays each with count 0, then the two masks of this id.
				final long acPtr = WrpAutoComplete.WrpAutoCompleteGroup.create(group.getGroupBase(contextWrp).getPointer(),
						langIndexesTable, tts_len, new long[0], 0, new long[0], 0, new long[0], 0, new long[0], 0, poiCatFlagsAny, poiCatFlagsNone);
				// The wrapper keeps the pointer, the group and this id, and frees the pointer
				// through WrpAutoComplete.dispose.
				return new CppFuncBase$CppGroupAlg(acPtr, group, CmnAutocomplete$AcAlgId.this, new CppNatObjects$ICppExplDisposable() {
					public void dispose(long ptr) { WrpAutoComplete.dispose(ptr); }
				});
			}
		});
	}

	/**
	 * Walks the native list by index from 0 up to its reported count and follows each entry from
	 * suggestion to place to group POI pointer. From that pointer it builds a place with
	 * CppGroupPoi, and keeps the place only when its flags have the bit of value 2 set. The result
	 * keeps the native order but may be shorter than the count. The list pointer must still be
	 * alive for the whole call.
	 */
	final static ImmutableList<BaseClasses$IPlace> createSuggestionsFromCpp(CppCommon$CppContextWrp context, CppGroups$CppGroup group, long acSuggestionListPtr) {
		final ImmutableList.Builder<BaseClasses$IPlace> listBuilder = ImmutableList.builder();
		for (int k = 0, suggestionCount = WrpAutoComplete.WrpAcSuggestionList.getSuggestionsCount(acSuggestionListPtr); k < suggestionCount; k++) {
			final long acSuggestionPtr = WrpAutoComplete.WrpAcSuggestionList.getSuggestionAtCPtr(acSuggestionListPtr, k);
			final long acPlacePtr = WrpAutoComplete.WrpAcSuggestion.getAcPlaceCPtr(acSuggestionPtr);
			final long groupPoiPtr = WrpAutoComplete$WrpAcPlace$WrpGroupPoi.getGroupPoiCPtr(acPlacePtr);

			final BaseClasses$IPlace place = CppPlaces$CppGroupPoi.createFromPtr(context, group, groupPoiPtr).createPlace(context);
			if ((place.getPlaceFlags() & 2) != 0)
				listBuilder.add(place);
		}

		return listBuilder.build();
	}
}

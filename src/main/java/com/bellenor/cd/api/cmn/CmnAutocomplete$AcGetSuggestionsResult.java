/*
 * Carries the suggested places for an autocomplete request alongside the base result fields. Each
 * place is written with its name, so the list can hold different place types and
 * readImmutableListWithNames can rebuild each one. The list is in the stream only for valid
 * results, and error results hold null.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiIncompatibleDataVersion;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnAutocomplete$AcGetSuggestionsResult extends CmnCommon$Result {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcGetSuggestionsResult> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcGetSuggestionsResult>() {
		public CmnAutocomplete$AcGetSuggestionsResult create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcGetSuggestionsResult(in); }
		public CmnAutocomplete$AcGetSuggestionsResult[] newArray(int size) { return new CmnAutocomplete$AcGetSuggestionsResult[size]; }
	};

	private final ImmutableList<BaseClasses$IPlace> suggestions;

	public CmnAutocomplete$AcGetSuggestionsResult(CmnCommon$ICmnContext context, CmnAutocomplete$AcGetSuggestionsParam param, TaskErrors$ITaskError err, boolean isFromCache, long elapsedTimeOfRequestCreation, ImmutableList<BaseClasses$IPlace> places) {
		super(context, param, err, isFromCache, elapsedTimeOfRequestCreation);
		this.suggestions = places;
	}

	public CmnAutocomplete$AcGetSuggestionsResult(final ApiDataIO$ApiDataInput in) {
		super(in);

		// Data with app version code 165 or lower is rejected with ApiIncompatibleDataVersion,
		// after the base fields have already been consumed.
		if (in.getDataAppVersionCode() <= 165)
		    throw new ApiBase$ApiIncompatibleDataVersion();

		// Validity comes from the base fields just read, and save uses the same test, so both
		// sides agree on whether a list follows.
		if (isValidResult())
			this.suggestions = in.readImmutableListWithNames();
		else
			this.suggestions = null;
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);

		if (isValidResult())
			out.writeWithNames(suggestions, flags);
	}

	/**
	 * Returns null for an invalid result.
	 */
	public ImmutableList<BaseClasses$IPlace> getSuggestions() { return suggestions; }
}

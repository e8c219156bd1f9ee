/*
 * Holds the outcome of a suggestion request. The base result carries the context, request, error,
 * offline flag and timestamp, and this class adds the suggestion list. The list is written only
 * when isValidResult holds, and reading mirrors that check. A result that is not valid therefore
 * reads back with null suggestions.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.google.common.collect.ImmutableList;

public class CmnTrains$VaGetSuggestionsResult extends CmnCommon$Result
{
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public CmnTrains$VaGetSuggestionsResult create(ApiDataIO$ApiDataInput coder)
		{
			return new CmnTrains$VaGetSuggestionsResult(coder);
		}

		@Override
		public CmnTrains$VaGetSuggestionsResult[] newArray(int size)
		{
			return new CmnTrains$VaGetSuggestionsResult[size];
		}
	};

	/**
	 * This is null for error results built through createErrResult and for results read back while
	 * not valid.
	 */
	private final ImmutableList<CmnTrains$TrainSuggestion> suggestions;


	public CmnTrains$VaGetSuggestionsResult(CmnCommon$ICmnContext ctx, CmnTrains$VaGetSuggestionsParam param, TaskErrors$ITaskError error, boolean offline, long timestamp, ImmutableList<CmnTrains$TrainSuggestion> suggestions)
	{
		super(ctx, param, error, offline, timestamp);
		this.suggestions = suggestions;
	}

	public CmnTrains$VaGetSuggestionsResult(ApiDataIO$ApiDataInput coder)
	{
		super(coder);
		// The base constructor must read its part first, so that isValidResult is known before
		// deciding whether a list follows in the stream.
		if (isValidResult())
			this.suggestions = coder.readImmutableList(CmnTrains$TrainSuggestion.CREATOR);
		else
			this.suggestions = null;
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput coder, int flags)
	{
		super.save(coder, flags);
		// This must match the check in the reading constructor; otherwise the stream would go out
		// of step.
		if (isValidResult())
			coder.write(suggestions, flags);
	}

	public ImmutableList<CmnTrains$TrainSuggestion> getSuggestions()
	{
		return suggestions;
	}

	/**
	 * Narrows the base getter to the suggestion request type.
	 */
	@Override
	public CmnTrains$VaGetSuggestionsParam getParam() {
		return (CmnTrains$VaGetSuggestionsParam)super.getParam();
	}
}

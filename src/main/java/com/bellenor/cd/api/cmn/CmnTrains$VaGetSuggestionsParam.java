/*
 * Describes a train-name autocomplete request that can travel through the coder and run either
 * online or offline. The online path asks the remote train-info search and maps each returned
 * train to a header plus its trace text. The offline path hands the request to the native engine
 * through the block class. Equality, hashing and serialization all cover the same five fields.
 * equalsIgnoringOfflineOnline and clone let callers compare or copy a request while varying only
 * the two execution flags.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsSearchTrainInfoParam;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsSearchTrainInfoResult;
import com.bellenor.cd.api.ipws.IpwsTrains$IpwsTrainInfo;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import org.joda.time.DateMidnight;

public class CmnTrains$VaGetSuggestionsParam extends CmnCommon$Param
{
	/**
	 * Rebuilds a request from the coder through the reading constructor.
	 */
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator()
	{
		@Override
		public CmnTrains$VaGetSuggestionsParam create(ApiDataIO$ApiDataInput coder)
		{
			return new CmnTrains$VaGetSuggestionsParam(coder);
		}

		@Override
		public CmnTrains$VaGetSuggestionsParam[] newArray(int size)
		{
			return new CmnTrains$VaGetSuggestionsParam[size];
		}
	};

	/**
	 * Read by the offline block through getGroupAlgId to choose the native algorithm. The online
	 * path does not use it.
	 */
	final CmnTrains$VaAlgId vaAlgId;
	private final String text;
	final DateMidnight date;
	private final boolean canExecuteOnline;
	private final boolean canExecuteOffline;


	public CmnTrains$VaGetSuggestionsParam(CmnTrains$VaAlgId vaAlgId, String text, DateMidnight date, boolean canExecuteOnline, boolean canExecuteOffline)
	{
		this.vaAlgId = vaAlgId;
		this.text = text;
		this.date = date;
		this.canExecuteOnline = canExecuteOnline;
		this.canExecuteOffline = canExecuteOffline;
	}

	/**
	 * Fields are read in exactly the order save writes them, so changing one method requires the
	 * same change in the other.
	 */
	public CmnTrains$VaGetSuggestionsParam(ApiDataIO$ApiDataInput coder)
	{
		this.vaAlgId = (CmnTrains$VaAlgId) coder.readObject(CmnTrains$VaAlgId.CREATOR);
		this.text = coder.readString();
		this.date = coder.readDateMidnight();
		this.canExecuteOnline = coder.readBoolean();
		this.canExecuteOffline = coder.readBoolean();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput coder, int flags)
	{
		coder.write(vaAlgId, flags);
		coder.write(text);
		coder.write(date);
		coder.write(canExecuteOnline);
		coder.write(canExecuteOffline);
	}

	public String getText()
	{
		return text;
	}

	public DateMidnight getDate()
	{
		return date;
	}

	@Override
	public int hashCode()
	{
		// Each field is folded in with multiplier 29 starting from 17. Each boolean adds 1 or 0,
		// so requests that differ only in a flag hash differently.
		int result = 17;
		result = 29 * result + EqualsUtils.hashCodeCheckNull(vaAlgId);
		result = 29 * result + EqualsUtils.hashCodeCheckNull(text);
		result = 29 * result + EqualsUtils.hashCodeCheckNull(date);
		result = 29 * result + (canExecuteOnline ? 1 : 0);
		result = 29 * result + (canExecuteOffline ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof CmnTrains$VaGetSuggestionsParam)) return false;

		CmnTrains$VaGetSuggestionsParam that = (CmnTrains$VaGetSuggestionsParam) o;
		return EqualsUtils.equalsCheckNull(this.vaAlgId, that.vaAlgId)
			&& EqualsUtils.equalsCheckNull(this.text, that.text)
			&& EqualsUtils.equalsCheckNull(this.date, that.date)
			&& this.canExecuteOnline == that.canExecuteOnline
			&& this.canExecuteOffline == that.canExecuteOffline;
	}

	@Override
	public boolean canExecuteOnline()
	{
		return canExecuteOnline;
	}

	@Override
	public boolean canExecuteOffline()
	{
		return canExecuteOffline;
	}

	@Override
	public CmnTrains$VaGetSuggestionsResult createResultOnline(CmnCommon$ICmnContext ctx, TaskInterfaces$ITask task)
	{
		// The remote search uses the same text and date as the offline path, with timeout mode
		// resolved from resolveShortTimeoutsMode(true).
		IpwsTrains$IpwsSearchTrainInfoParam ipwsParam = new IpwsTrains$IpwsSearchTrainInfoParam(resolveShortTimeoutsMode(true), text, 10, date);
		final IpwsCommon$IpwsResult ipwsResult = ipwsParam.createResult(ctx, task);
		// On an invalid remote result, an error result is returned with no suggestion list, marked
		// online and stamped now.
		if (ipwsResult.isValidResult())
		{
			final IpwsTrains$IpwsSearchTrainInfoResult ipwsData = (IpwsTrains$IpwsSearchTrainInfoResult) ipwsResult.getValue();
			final ImmutableList.Builder<CmnTrains$TrainSuggestion> results = ImmutableList.builder();
			for (Iterator it = ipwsData.aoTrain.iterator(); it.hasNext(); )
			{
				final IpwsTrains$IpwsTrainInfo i = (IpwsTrains$IpwsTrainInfo) it.next();
				// Every header built from this response shares the response's sCombID and gets an
				// empty string for its second argument.
				final CmnTrains$TrainHeader trainH = new CmnTrains$TrainHeader(i, "", ipwsData.sCombID, false);
				results.add(new CmnTrains$TrainSuggestion(trainH, i.sTrace));
			}
			// The remote result's error object is passed through even on success, and the result
			// is marked online (false).
			return new CmnTrains$VaGetSuggestionsResult(ctx, this, ipwsResult.getError(), false, SystemClock.elapsedRealtime(), results.build());
		}
		else
			return createErrResult(ctx, ipwsResult.getError(), false, SystemClock.elapsedRealtime());
	}

	@Override
	public CmnTrains$VaGetSuggestionsResult createResultOffline(final CmnCommon$ICmnContext ctx, final TaskInterfaces$ITask task)
	{
		// The wrapper bundles ctx, this request and task for the engine. The block supplies the
		// algorithm id and the processing step.
		return (CmnTrains$VaGetSuggestionsResult) ctx.getEngine().processBlock(new CppCommon$CppContextWrp(ctx, this, task), new CmnTrains$VaGetSuggestionsParam$1(this, ctx));
	}

	@Override
	public CmnTrains$VaGetSuggestionsResult createErrResult(CmnCommon$ICmnContext ctx, TaskErrors$ITaskError err, boolean offline, long oldTimestamp)
	{
		// The suggestion list is null here. The result's save writes the list only when
		// isValidResult holds.
		return new CmnTrains$VaGetSuggestionsResult(ctx, this, err, offline, oldTimestamp, null);
	}

	/**
	 * A null argument gives false. Two requests that differ only in canExecuteOnline or
	 * canExecuteOffline compare equal here but not under equals.
	 */
	public boolean equalsIgnoringOfflineOnline(CmnTrains$VaGetSuggestionsParam param)
	{
		if (param == null)
			return false;

		return EqualsUtils.equalsCheckNull(this.vaAlgId, param.vaAlgId)
			&& EqualsUtils.equalsCheckNull(this.text, param.text)
			&& EqualsUtils.equalsCheckNull(this.date, param.date);
	}

	/**
	 * The copy keeps vaAlgId, text and date and takes the two execution flags from the arguments.
	 */
	public CmnTrains$VaGetSuggestionsParam clone(boolean canExecuteOnline, boolean canExecuteOffline)
	{
		return new CmnTrains$VaGetSuggestionsParam(vaAlgId, text, date, canExecuteOnline, canExecuteOffline);
	}

	@Override
	public boolean isAutocomplete()
	{
		return true;
	}
}

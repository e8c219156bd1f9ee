/*
 * Describes an autocomplete request for a text, run either as a network search or through the
 * native algorithm identified by acAlgId. Flags choose the online search, whether each path is
 * allowed, and the side-buy variant, which has no offline form. Both paths produce an
 * AcGetSuggestionsResult of places without distances. equals and hashCode cover all six fields,
 * while equalsIgnoringOfflineOnline and clone support comparing and copying a request with
 * different execution flags. The fields are serialized in a fixed order, with forSideBuy read only
 * from newer data.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.base.BaseClasses$IPlace;
import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgBlock;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.cpp.CppUtils$CppStringUtils;
import com.bellenor.cd.api.ipws.IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsSearchStationsParam;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.tt.cg.an.wrp.Utility$JniBoolean;
import com.bellenor.tt.cg.an.wrp.WrpAutoComplete;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class CmnAutocomplete$AcGetSuggestionsParam extends CmnCommon$Param {

	public static final ApiBase$ApiCreator<CmnAutocomplete$AcGetSuggestionsParam> CREATOR = new ApiBase$ApiCreator<CmnAutocomplete$AcGetSuggestionsParam>() {
		public CmnAutocomplete$AcGetSuggestionsParam create(final ApiDataIO$ApiDataInput in) { return new CmnAutocomplete$AcGetSuggestionsParam(in); }
		public CmnAutocomplete$AcGetSuggestionsParam[] newArray(int size) { return new CmnAutocomplete$AcGetSuggestionsParam[size]; }
	};

	private final CmnAutocomplete$AcAlgId acAlgId;
	private final String text;
	/**
	 * Online, it selects the station search unless forSideBuy is set; offline, it is passed
	 * straight to the native query.
	 */
	private final boolean onlyStopsCZ;
	private final boolean canExecuteOnline;
	/**
	 * Offline execution is allowed only when this is true and forSideBuy is false.
	 */
	private final boolean canExecuteOfflineExceptSideBuy;
	private final boolean forSideBuy;

	public CmnAutocomplete$AcGetSuggestionsParam(CmnAutocomplete$AcAlgId acAlgId, String text, boolean onlyStopsCZ, boolean canExecuteOnline, boolean canExecuteOfflineExceptSideBuy, boolean forSideBuy) {
		this.acAlgId = acAlgId;
		this.text = text;
		this.onlyStopsCZ = onlyStopsCZ;
		this.canExecuteOnline = canExecuteOnline;
		this.canExecuteOfflineExceptSideBuy = canExecuteOfflineExceptSideBuy;
		this.forSideBuy = forSideBuy;
	}

	public CmnAutocomplete$AcGetSuggestionsParam(final ApiDataIO$ApiDataInput in) {
		this.acAlgId = in.readParcelableWithName();
		this.text = in.readString();
		this.onlyStopsCZ = in.readBoolean();
		this.canExecuteOnline = in.readBoolean();
		this.canExecuteOfflineExceptSideBuy = in.readBoolean();
		// save always writes forSideBuy; data with app version code 300 or lower lacks it, and
		// such data reads it as false.
		this.forSideBuy = in.getDataAppVersionCode() > 300 ? in.readBoolean() : false; // od verzie 301
	}

	public void save(final ApiDataIO$ApiDataOutput out, int flags) {
		out.writeWithName(acAlgId, flags);
		out.write(text);
		out.write(onlyStopsCZ);
		out.write(canExecuteOnline);
		out.write(canExecuteOfflineExceptSideBuy);
		out.write(forSideBuy);
	}

	public String getText() { return text; }
	public boolean getOnlyStopsCZ() { return onlyStopsCZ; }

	@Override
	public int hashCode() {
		// Multiplies the running value by 29 before adding each field, with booleans counted as 1
		// or 0 and the two objects hashed with null-tolerant helpers; it uses the same six fields
		// as equals.
		return ((((((17 * 29 + EqualsUtils.hashCodeCheckNull(acAlgId)) * 29 + EqualsUtils.hashCodeCheckNull(text)) * 29 + (onlyStopsCZ ? 1 : 0)) * 29 + (canExecuteOnline ? 1 : 0)) * 29 + (canExecuteOfflineExceptSideBuy ? 1 : 0)) * 29 + (forSideBuy ? 1 : 0));
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		else if (!(o instanceof CmnAutocomplete$AcGetSuggestionsParam))
			return false;

		final CmnAutocomplete$AcGetSuggestionsParam gsp = (CmnAutocomplete$AcGetSuggestionsParam)o;
		// All six fields must match; acAlgId and text are compared with null-tolerant helpers.
		return EqualsUtils.equalsCheckNull(acAlgId, gsp.acAlgId) && EqualsUtils.equalsCheckNull(text, gsp.text) && onlyStopsCZ == gsp.onlyStopsCZ
				&& canExecuteOnline == gsp.canExecuteOnline && canExecuteOfflineExceptSideBuy == gsp.canExecuteOfflineExceptSideBuy && forSideBuy == gsp.forSideBuy;
	}

	public boolean canExecuteOnline() { return canExecuteOnline; }
	/**
	 * Always false for side-buy requests, which matches createResultOffline throwing for them.
	 */
	public boolean canExecuteOffline() { return canExecuteOfflineExceptSideBuy && !forSideBuy; }

	public CmnAutocomplete$AcGetSuggestionsResult createResultOnline(CmnCommon$ICmnContext context, TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {
		// Side-buy requests always use the global list search, even when onlyStopsCZ is set.
		if (onlyStopsCZ && !forSideBuy) {
			// The station search gets the text and the argument 10, and the returned places are
			// copied in response order.
			IpwsCommon$IpwsResult res = new IpwsStations$IpwsSearchStationsParam(resolveShortTimeoutsMode(true), text, 10).createResult(context, executingTask);
			if (res.isValidResult()) {
				return new CmnAutocomplete$AcGetSuggestionsResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), ImmutableList.copyOf((Collection<BaseClasses$IPlace>) res.getValue()));
			} else return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());
		} else {
			// forSideBuy is passed on, so this one request class serves both the plain and the
			// side-buy search.
			IpwsCommon$IpwsResult res = new IpwsAutocomplete$IpwsSearchGlobalListItemInfoParam(resolveShortTimeoutsMode(true), text, 10, forSideBuy).createResult(context, executingTask);
			if (res.isValidResult()) {
				return new CmnAutocomplete$AcGetSuggestionsResult(context, this, res.getError(), false, SystemClock.elapsedRealtime(), ImmutableList.copyOf((Collection<BaseClasses$IPlace>) res.getValue()));
			} else return createErrResult(context, res.getError(), false, SystemClock.elapsedRealtime());
		}
	}

	public CmnAutocomplete$AcGetSuggestionsResult createResultOffline(final CmnCommon$ICmnContext context, final TaskInterfaces$ITask executingTask) throws TaskErrors$TaskException {
	    // Side-buy has no offline form, so the request fails here before it reaches the engine.
	    if (forSideBuy)
	        throw new Exceptions$NotImplementedException();

	    return context.getEngine().processBlock(new CppCommon$CppContextWrp(context, this, executingTask), new CppFuncBase$ICppGroupAlgBlock<CmnAutocomplete$AcGetSuggestionsResult>() {
    		public CppFuncBase$ICppGroupAlgId getGroupAlgId() { return acAlgId; }
    		public CmnAutocomplete$AcGetSuggestionsResult process(final CppCommon$CppContextWrp contextWrp, final CppFuncBase$ICppGroupAlg alg) {
    			return CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows<CmnAutocomplete$AcGetSuggestionsResult>() {
    				public CmnAutocomplete$AcGetSuggestionsResult using(final CppNatObjects$CppDisposer disposer) throws TaskErrors$TaskException {

    					final Utility$JniBoolean acWasBroken = new Utility$JniBoolean();
    					// Queries the native algorithm with the text and 0L where the nearby
    					// request passes a location. The other arguments are false, 4, an empty
    					// int array with count 0, onlyStopsCZ and 20; the text string and the
    					// suggestion list go through disposer.addP.
    					long acSuggestionListPtr = disposer.addP(CppNatObjects$CppNatObjImpl.createMustDispose(WrpAutoComplete.getAcSuggestionsPtr(alg.getPointer(),
    							disposer.addP(CppUtils$CppStringUtils.create(getText())), 0L, false, 4, new int[0], 0, getOnlyStopsCZ(),
    							20, 0, acWasBroken
    						), new CppNatObjects$ICppExplDisposable() {
    							public void dispose(long ptr) { WrpAutoComplete.WrpAcSuggestionList.dispose(ptr);	}
    						}));

    					// Places keep the native order, filtered by createSuggestionsFromCpp, and
    					// no distances are attached.
    					return new CmnAutocomplete$AcGetSuggestionsResult((CmnCommon$ICmnContext) contextWrp.context, CmnAutocomplete$AcGetSuggestionsParam.this, TaskErrors$BaseError.createOk(contextWrp.createDebugInfoOk()), true,
    		    				SystemClock.elapsedRealtime(), CmnAutocomplete$AcAlgId.createSuggestionsFromCpp(contextWrp, alg.getGroup(), acSuggestionListPtr));
    				}
    			});
    		}
    	});
	}

	@Override
	public CmnAutocomplete$AcGetSuggestionsResult createErrResult(CmnCommon$ICmnContext context, TaskErrors$ITaskError err, boolean isFromCache, long elapsedTimeOfRequestCreation) {
		return new CmnAutocomplete$AcGetSuggestionsResult(context, this, err, isFromCache, elapsedTimeOfRequestCreation, null);
	}

	@Override
	public boolean isAutocomplete() { return true; }

	/**
	 * Compares only acAlgId, text and onlyStopsCZ, so requests that differ in the two execution
	 * flags or in forSideBuy count as equal; a null argument gives false.
	 */
	public boolean equalsIgnoringOfflineOnline(final CmnAutocomplete$AcGetSuggestionsParam param) {
		return param != null && EqualsUtils.equalsCheckNull(this.acAlgId, param.acAlgId) && EqualsUtils.equalsCheckNull(this.text, param.text) && this.onlyStopsCZ == param.onlyStopsCZ;
	}

	/**
	 * Keeps acAlgId, text, onlyStopsCZ and forSideBuy, and replaces only the two execution flags.
	 */
	public CmnAutocomplete$AcGetSuggestionsParam clone(boolean canExecuteOnline, boolean canExecuteOfflineExceptSideBuy) {
	    return new CmnAutocomplete$AcGetSuggestionsParam(this.acAlgId, this.text, this.onlyStopsCZ, canExecuteOnline, canExecuteOfflineExceptSideBuy, forSideBuy);
	}
}

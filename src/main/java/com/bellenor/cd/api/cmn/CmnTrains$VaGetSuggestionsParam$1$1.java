/*
 * Looks up offline autocomplete suggestions inside a native-object disposer scope. It asks the
 * native auto-complete for suggestions that match the request's text and date, then walks the
 * returned native list. Each trip suggestion becomes a train header spanning the whole trip plus a
 * display name. Native objects created on the way, including the suggestion list, are registered
 * with the disposer through addP. The scope that the enclosing block opens with
 * CppDisposer.runThrows owns them.
 */
package com.bellenor.cd.api.cmn;

import android.os.SystemClock;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.cd.api.cpp.CppTts$CppTt;
import com.bellenor.cd.api.cpp.CppUtils$CppDateTimeUtils;
import com.bellenor.cd.api.cpp.CppUtils$CppStringUtils;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.tt.cg.an.wrp.Utility$JniBoolean;
import com.bellenor.tt.cg.an.wrp.WrpVehAutoComplete$WrpVaAutoComplete;
import com.bellenor.tt.cg.an.wrp.WrpVehAutoComplete$WrpVaSuggestion;
import com.bellenor.tt.cg.an.wrp.WrpVehAutoComplete$WrpVaSuggestionList;
import com.google.common.collect.ImmutableList;

class CmnTrains$VaGetSuggestionsParam$1$1 implements CppNatObjects$ICppDisposerBlockThrows
{
	final CmnTrains$VaGetSuggestionsParam$1 block;
	final CppFuncBase$ICppGroupAlg alg;
	final CppCommon$CppContextWrp wrp;

	CmnTrains$VaGetSuggestionsParam$1$1(CmnTrains$VaGetSuggestionsParam$1 block, CppFuncBase$ICppGroupAlg alg, CppCommon$CppContextWrp wrp)
	{
		this.block = block;
		this.alg = alg;
		this.wrp = wrp;
	}

	@Override
	public CmnTrains$VaGetSuggestionsResult using(CppNatObjects$CppDisposer disp)
	{
		// rc is passed as a one-element array, so the native call gets a reference to an int it
		// can write into.
		final Utility$JniBoolean run = new Utility$JniBoolean();
		final int[] rc = new int[] { 2 };
		// The request text becomes a native string and the date a native date before the call. The
		// returned list pointer is wrapped by createMustDispose with a disposal callback built
		// from this object, and then registered with disp.
		final long vaResP = disp.addP(CppNatObjects$CppNatObjImpl.createMustDispose(WrpVehAutoComplete$WrpVaAutoComplete.getSuggestionsPtr(alg.getPointer(), disp.addP(CppUtils$CppStringUtils.create(block.param.getText())), CppUtils$CppDateTimeUtils.getCppDate(block.param.getDate()), true, rc, 1, 0, run), new CmnTrains$VaGetSuggestionsParam$1$1$1(this)));

		final ImmutableList.Builder<CmnTrains$TrainSuggestion> results = ImmutableList.builder();
		// The count is read once up front. An empty native list yields an empty ImmutableList, and
		// the result still counts as OK.
		for (int suggInd = 0, cnt = WrpVehAutoComplete$WrpVaSuggestionList.getSuggestionsCount(vaResP); suggInd < cnt; suggInd++)
		{
			final long suggP = WrpVehAutoComplete$WrpVaSuggestionList.getSuggestionAtCPtr(vaResP, suggInd);
			// The suggestion carries an index into the timetables of the algorithm's group, which
			// picks the timetable its trip is resolved against.
			final CppTts$CppTt tt = alg.getGroup().getTts().get(WrpVehAutoComplete$WrpVaSuggestion.getTtInd(suggP));
			switch (WrpVehAutoComplete$WrpVaSuggestion.getVaSuggestionType(suggP))
			{
				// Only suggestion type 1 is handled.
				case 1: // trip suggestion
					final CppTrips.CppTrip trip = new CppTrips.CppTrip(tt, WrpVehAutoComplete$WrpVaSuggestion.WrpTrip.getTripInd(suggP));
					// The header spans from the first stop to the last stop of the trip. For
					// example, a trip of length 5 covers stops 0 through 4, dated with the
					// request's date.
					final CmnCommon$TrainIdDepArr trainIdDepArr = new CmnCommon$TrainIdDepArr(wrp, trip, 0, trip.getTripLength(wrp) - 1, block.param.date);
					final CmnTrains$TrainHeader trainH = new CmnTrains$TrainHeader(wrp, trainIdDepArr, trip, 0);
					// The "^d^" markers in the native trip name are replaced with " - " for
					// display.
					results.add(new CmnTrains$TrainSuggestion(trainH, trip.getName(wrp, 0, 20002, false).replace("^d^", " - ")));
					break;
				// Any other type throws, so a single unknown suggestion ends the whole lookup
				// instead of being skipped.
				default:
					throw new Exceptions$NotImplementedException();
			}
		}
		// Marked offline (true) and stamped with elapsedRealtime, which counts from boot and does
		// not follow wall-clock changes.
		return new CmnTrains$VaGetSuggestionsResult(block.ctx, block.param, TaskErrors$BaseError.createOk(wrp.createDebugInfoOk()), true, SystemClock.elapsedRealtime(), results.build());
	}
}

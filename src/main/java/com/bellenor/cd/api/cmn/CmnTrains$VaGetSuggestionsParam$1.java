/*
 * Adapts a suggestion request for the engine's processBlock. getGroupAlgId tells the engine which
 * algorithm to supply, taken from the request's vaAlgId. process then receives that algorithm with
 * the context wrapper and hands both, along with this block's param and ctx, to the
 * disposer-scoped worker.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgBlock;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;

class CmnTrains$VaGetSuggestionsParam$1 implements CppFuncBase$ICppGroupAlgBlock
{
	final CmnTrains$VaGetSuggestionsParam param;
	final CmnCommon$ICmnContext ctx;

	CmnTrains$VaGetSuggestionsParam$1(CmnTrains$VaGetSuggestionsParam param, CmnCommon$ICmnContext ctx)
	{
		this.param = param;
		this.ctx = ctx;
	}

	@Override
	public CppFuncBase$ICppGroupAlgId getGroupAlgId()
	{
		return param.vaAlgId;
	}

	@Override
	public CmnTrains$VaGetSuggestionsResult process(final CppCommon$CppContextWrp wrp, final CppFuncBase$ICppGroupAlg alg)
	{
		// The worker reads param and ctx back through this block, so this object must stay valid
		// for the duration of the call.
		return (CmnTrains$VaGetSuggestionsResult) CppNatObjects$CppDisposer.runThrows(new CmnTrains$VaGetSuggestionsParam$1$1(this, alg, wrp));
	}
}

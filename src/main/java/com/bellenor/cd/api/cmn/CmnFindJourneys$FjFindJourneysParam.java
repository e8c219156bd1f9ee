/*
 * Describes one journey search and runs it either online against IPWS or offline through the
 * native engine; both ways produce an FjFindJourneysResult. The algorithm id, the common search
 * parameters and a flag allowing offline execution are immutable, and save and the reading
 * constructor serialize them in the same fixed order. The online path resolves each place to a
 * global list item and issues a search-connection-info request. The offline path asks the engine
 * for the algorithm group matching fjAlgId, builds native copies of the parameters and the search
 * result under a disposer, and hands the result pointer to createFromCpp.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.cd.api.cpp.CppCommon$CppContextWrp;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlg;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgBlock;
import com.bellenor.cd.api.cpp.CppFuncBase$ICppGroupAlgId;
import com.bellenor.cd.api.cpp.CppNatObjects$CppDisposer;
import com.bellenor.cd.api.cpp.CppNatObjects$CppNatObjImpl;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppDisposerBlockThrows;
import com.bellenor.cd.api.cpp.CppNatObjects$ICppExplDisposable;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsGlobalListItemInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsSearchConnectionInfoParam;
import com.bellenor.cd.api.ipws.IpwsJourneys$IpwsSearchConnectionInfoResult;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.tt.cg.an.wrp.WrpFindJourneysAlg;
import com.google.common.collect.ImmutableList;

public class CmnFindJourneys$FjFindJourneysParam extends CmnCommon$Param implements CmnFindJourneys$IFjFindJourneysParam {
	
	@Override
	public CmnFindJourneys$FjCommonParam getCommonParam() { return commonParam; }
	@Override
	public boolean canExecuteOffline() { return canExecuteOffline; }

	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CmnFindJourneys$FjFindJourneysParam create(ApiDataIO$ApiDataInput dataInput) {
			return new CmnFindJourneys$FjFindJourneysParam(dataInput);
		}
		
		@Override
		public CmnFindJourneys$FjFindJourneysParam[] newArray(int size) {
			return new CmnFindJourneys$FjFindJourneysParam[size];
		}
	};

	/**
	 * This constructor allows offline execution by default.
	 */
	public CmnFindJourneys$FjFindJourneysParam(CmnFindJourneys$FjAlgId fjAlgId, CmnFindJourneys$FjCommonParam commonParam) {
		this(fjAlgId, commonParam, true);
	}
	
	public CmnFindJourneys$FjFindJourneysParam(CmnFindJourneys$FjAlgId fjAlgId, CmnFindJourneys$FjCommonParam commonParam, boolean canExecuteOffline) {
		this.fjAlgId = fjAlgId;
		this.commonParam = commonParam;
		this.canExecuteOffline = canExecuteOffline;
	}
	
	/**
	 * The reading order must match save: the algorithm id, then the common parameters, then the
	 * flag.
	 */
	public CmnFindJourneys$FjFindJourneysParam(ApiDataIO$ApiDataInput dataInput) {
		this.fjAlgId = (CmnFindJourneys$FjAlgId) dataInput.readObject(CmnFindJourneys$FjAlgId.CREATOR);
		this.commonParam = (CmnFindJourneys$FjCommonParam) dataInput.readObject(CmnFindJourneys$FjCommonParam.CREATOR);
		this.canExecuteOffline = dataInput.readBoolean();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput dataOutput, int flags) {
		dataOutput.write(fjAlgId, flags);
		dataOutput.write(commonParam, flags);
		dataOutput.write(canExecuteOffline);
	}

	@Override
	public boolean isAutocomplete() { return false; }
	
	@Override
	public CmnCommon$IResult createResultOnline(final CmnCommon$ICmnContext cxt, final TaskInterfaces$ITask task) {
		final CmnFindJourneys$FjCommonParam p = commonParam;
		ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> via = ImmutableList.builder();
		ImmutableList.Builder<IpwsCommon$IpwsGlobalListItemInfo> interch = ImmutableList.builder();
		// Via places are split by their interchange flag: marked places go to interch, and the
		// rest go to via. Within each list, entries keep the order of getPlacesVia.
		for(CmnFindJourneys$FjPlaceViaId it : p.getPlacesVia()) {
			IpwsCommon$IpwsGlobalListItemInfo placeInfo = CmnUtils$CmnPlaceUtils.getGlobalListItem(cxt, CmnFindJourneys$FjFindJourneysParam.this, task, it.getPlace());
			if(it.getIsPlaceOfInterchange()) {
				interch.add(placeInfo);
			}
			else {
				via.add(placeInfo);
			}
		}
		
		// The arguments are positional. The departure-direction argument is the negation of
		// getByArrival, so a search by arrival sends false. The literals 0 and 8 are passed as
		// they stand.
		IpwsCommon$IpwsResult infoIr = new IpwsJourneys$IpwsSearchConnectionInfoParam(
			resolveShortTimeoutsMode(false), 
			CmnUtils$CmnPlaceUtils.getGlobalListItem(cxt, CmnFindJourneys$FjFindJourneysParam.this, task, p.getPlaceFrom()), 
			CmnUtils$CmnPlaceUtils.getGlobalListItem(cxt, CmnFindJourneys$FjFindJourneysParam.this, task, p.getPlaceTo()), 
			via.build(),
			interch.build(),
			p.getStartDateTime(),
			!p.getByArrival(),
			p.getExtParam().createIpwsSearchConnectionParmsInfo(),
			p.getFromDepartLowerBound(),
			p.getFromDepartUpperBound(),
			p.getToArriveUpperBound(),
			0,
			8,
			this.commonParam.priceRequest.oClass,
			this.commonParam.priceRequest.aoPassengers
		).createResult(cxt, task);
		// Both branches build the result through createFromIpws. On an invalid result, the
		// connection info, result code, handle and wasInfo become null or 0, and infoIr still
		// carries the failure into the result.
		if(infoIr.isValidResult()) {
			IpwsJourneys$IpwsSearchConnectionInfoResult r = (IpwsJourneys$IpwsSearchConnectionInfoResult) infoIr.getValue();
			return CmnFindJourneys$FjFindJourneysResult.createFromIpws(cxt, task, this, infoIr, r.oConnInfo, r.iResult, r.iHandle, r.oWasInfo);
		}
		else {
			return CmnFindJourneys$FjFindJourneysResult.createFromIpws(cxt, task, this, infoIr, null, 0, 0, null);
		}
	}

	@Override
	public CmnCommon$IResult createResultOffline(final CmnCommon$ICmnContext cxt, final TaskInterfaces$ITask task) {
		// processBlock picks the algorithm group through getGroupAlgId, which returns fjAlgId, and
		// then calls process with that group's algorithm.
		return (CmnCommon$IResult) cxt.getEngine().processBlock(new CppCommon$CppContextWrp(cxt, this, task), new CppFuncBase$ICppGroupAlgBlock() {
						
			@Override
			public CppFuncBase$ICppGroupAlgId getGroupAlgId() { return fjAlgId; }
						
			@Override
			public CmnCommon$IResult process(final CppCommon$CppContextWrp cxtCpp, final CppFuncBase$ICppGroupAlg a) {
				return (CmnCommon$IResult) CppNatObjects$CppDisposer.runThrows(new CppNatObjects$ICppDisposerBlockThrows() {					
					@Override
					public CmnCommon$IResult using(CppNatObjects$CppDisposer dispose) {
						// The native common parameters are created first because findJourneysPtr
						// takes their pointer. Each pointer is registered with the disposer
						// through addP.
						long commonParamInCpp = dispose.addP(getCommonParam().createInCpp(cxtCpp, CmnFindJourneys$FjFindJourneysParam.this, task, a.getGroup()));
						// The native search result is wrapped by createMustDispose with an
						// explicit disposer that calls WrpFjResult.dispose on its pointer.
						long findJourneysParamInCpp = dispose.addP(CppNatObjects$CppNatObjImpl.createMustDispose(WrpFindJourneysAlg.findJourneysPtr(a.getPointer(), commonParamInCpp), new CppNatObjects$ICppExplDisposable() {
							@Override
							public void dispose(long pointer) {
								WrpFindJourneysAlg.WrpFjResult.dispose(pointer);
							}							
						}));
						
						return CmnFindJourneys$FjFindJourneysResult.createFromCpp(cxtCpp, task, a.getGroup(), CmnFindJourneys$FjFindJourneysParam.this, fjAlgId, findJourneysParamInCpp);
					}
				});
			}
		});
	}
	
	@Override
	public CmnCommon$IResult createErrResult(CmnCommon$ICmnContext cxt, TaskErrors$ITaskError err, boolean canBeMultipleCopiesInCpp, long createStartTime) {
		// Every result field is left zero, null or false, so only the error and timing data are
		// set. canBeMultipleCopiesInCpp is passed through unchanged.
		return new CmnFindJourneys$FjFindJourneysResult(cxt, this, err, canBeMultipleCopiesInCpp, createStartTime, 0, null, false, false, 0, 0, null);
	}

	/**
	 * This keeps the algorithm id and the offline flag and replaces only the common parameters.
	 */
	public CmnFindJourneys$FjFindJourneysParam cloneWithCommonParam(CmnFindJourneys$FjCommonParam commonParam) {
		return new CmnFindJourneys$FjFindJourneysParam(fjAlgId, commonParam, canExecuteOffline);
	}
	
	private final CmnFindJourneys$FjAlgId fjAlgId;

	private final CmnFindJourneys$FjCommonParam commonParam;
	
	private final boolean canExecuteOffline;
}

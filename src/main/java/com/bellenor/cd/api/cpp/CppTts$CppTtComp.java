/*
 * Native comp layer of a timetable, created from the base layer's native object, the timetable's
 * file path and a stop-trips cache path that the engine supplies for that timetable. Exceptions
 * during creation are rethrown as a TaskException naming the file.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.WrpTtComp;

import lombok.SneakyThrows;

public class CppTts$CppTtComp extends CppNatObjects$CppNatObj {
	private CppTts$CppTtBase ttBase;
	
	@SneakyThrows
	public static CppTts$CppTtComp create(final CppCommon$CppContextWrp contextWrp,
			final CppTts$CppTtBase ttBase) {
		
		try {
			return CppNatObjects$CppDisposer.run(new CppNatObjects$ICppDisposerBlock<CppTts$CppTtComp>() {			
				@Override public CppTts$CppTtComp using(CppNatObjects$CppDisposer cppDisposer) {
					// The cache path comes from the engine for this specific timetable. Like the
					// file path, it is turned into a temporary native string owned by the disposer
					// and freed when run returns.
					final String mStopTripsCacheFilePath = contextWrp.context.getEngine().
							getMStopTripsCacheFilePathOrEmptyString(ttBase.getTt());
					final long natObj = WrpTtComp.create(ttBase.getPointer(), 
							cppDisposer.addP(CppUtils$CppStringUtils.create(ttBase.getTt().getFileName())),
							cppDisposer.addP(CppUtils$CppStringUtils.create(mStopTripsCacheFilePath)));
					return new CppTts$CppTtComp(natObj, ttBase);
				}
			});					
		} catch (Exception ex) {
			throw new TaskErrors$TaskException(CppFuncBase$CppError.createErrorLoadingTt(
					contextWrp.createDebugInfoErr(ex, "CppTtComp.create thrown Exception"), ttBase.getTt().getFileName()));
		}																				
	}
	
	private CppTts$CppTtComp(long natPointer, CppTts$CppTtBase ttBase) {
		super(natPointer);
		this.ttBase = ttBase;
	}
	
	@Override
	protected void doDispose() {
		// Frees the native comp object and drops the base reference. The base itself stays alive
		// and is released separately by the owning CppTt.
		WrpTtComp.dispose(getPointer());
		this.ttBase = null;
	}
	
	public CppTts$CppTt getTt() {
		return ttBase.getTt();
	}
}

/*
 * Native base layer of a timetable, created from the definition's native object and the
 * timetable's file path. It keeps the definition so that getTt can reach the owning timetable. Any
 * exception during creation is rethrown as a TaskException naming the file.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.WrpTtBase;

import lombok.SneakyThrows;

public class CppTts$CppTtBase extends CppNatObjects$CppNatObj {
	private CppTts$CppTtDef ttDef;

	/**
	 * SneakyThrows lets the checked TaskException pass through although create does not declare
	 * it.
	 */
	@SneakyThrows
	public static CppTts$CppTtBase create(final CppCommon$CppContextWrp cppContext,
			final CppTts$CppTtDef ttDef) {
		try {
			return CppNatObjects$CppDisposer.run(new CppNatObjects$ICppDisposerBlock<CppTts$CppTtBase>() {			
				@Override public CppTts$CppTtBase using(CppNatObjects$CppDisposer cppDisposer) {
					final long natObj = WrpTtBase.create(ttDef.getPointer(), 
							cppDisposer.addP(CppUtils$CppStringUtils.create(ttDef.getTt().getFileName())));
					return new CppTts$CppTtBase(natObj, ttDef);
				}
			});
		} catch (Exception ex) {
			throw new TaskErrors$TaskException(CppFuncBase$CppError.createErrorLoadingTt(
					cppContext.createDebugInfoErr(ex, "CppTtBase:create thrown exception"), ttDef.getTt().getFileName()));
		}
	}

	private CppTts$CppTtBase(long natPointer, CppTts$CppTtDef ttDef) {
		super(natPointer);
		this.ttDef = ttDef;
	}

	@Override
	protected void doDispose() {
		// Frees the native base and drops the definition reference, so getTt is only usable before
		// disposal.
		WrpTtBase.dispose(getPointer());
		this.ttDef = null;
	}
	
	public CppTts$CppTt getTt() {
		return ttDef.getTt();
	}
}

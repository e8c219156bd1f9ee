/*
 * Loads a timetable definition natively from the file of the given CppTt and records the file's
 * size. It keeps a back-reference to that timetable. Each load receives a new instance id, and a
 * nonzero native error code or any exception becomes a TaskException naming the file.
 */
package com.bellenor.cd.api.cpp;

import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.tt.cg.an.wrp.Utility$JniInt;
import com.bellenor.tt.cg.an.wrp.WrpTtDef;

import java.io.File;

public class CppTts$CppTtDef extends CppNatObjects$CppNatObj {
	private final long fileSize;
	/**
	 * Back-reference to the owning timetable, cleared on disposal.
	 */
	private CppTts$CppTt tt;
	
	public static CppTts$CppTtDef create(final CppCommon$CppContextWrp cppContextWrp, final CppTts$CppTt tt) throws TaskErrors$TaskException {
		try {					
			return CppNatObjects$CppDisposer.run(new CppNatObjects$ICppDisposerBlock<CppTts$CppTtDef>() {			
				@Override public CppTts$CppTtDef using(CppNatObjects$CppDisposer cppDisposer) {
					
					final Utility$JniInt error = new Utility$JniInt();
					// 19 = load flags passed to the native loader
					final long natObj = WrpTtDef.create(cppDisposer.addP(CppUtils$CppStringUtils.create(tt.getFileName())), 
							InstanceIdGetter.GetNewInstanceId(), 19,
							error);
					
					// java.io.File.length returns 0 when the file does not exist, so fileSize can
					// be 0.
					File f = new File(tt.getFileName());
					long fileLength = f.length();
					
					// The native loader reports failure through the JniInt out-parameter. The bare
					// RuntimeException only serves to reach the catch below, which wraps it with
					// the file name.
					if (error.value != 0) {
						throw new RuntimeException();
					}
					
					return new CppTts$CppTtDef(natObj, tt, fileLength);
				}
			});					
		} catch (Exception ex) {
			throw new TaskErrors$TaskException(CppFuncBase$CppError.createErrorLoadingTt(
					cppContextWrp.createDebugInfoErr(ex, "Exception while loading CppTtDef"), tt.getFileName()));
		}
	}
	
	private CppTts$CppTtDef(long natPointer, CppTts$CppTt tt, long fileLength) {
		super(natPointer);
		this.tt = tt;
		this.fileSize = fileLength;
	}
	
	@Override
	protected void doDispose() {
		WrpTtDef.dispose(getPointer());
		this.tt = null;
	}
	
	public CppTts$CppTt getTt() {
		return tt;
	}
	
	/**
	 * Hands out consecutive ids starting at -1, then 0, 1 and so on. The lock makes reading and
	 * incrementing a single step, so concurrent loads never receive the same id.
	 */
	private static abstract class InstanceIdGetter {
		private static int instanceId = -1;
		private static final Object instanceIdLock = new Object();
		
		public static int GetNewInstanceId() {
			synchronized (instanceIdLock) {
				int result = instanceId;
				++instanceId;
				return result;
			}			
		}
	}
}

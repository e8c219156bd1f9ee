/*
 * Base for MapPhone tasks: they run with the IPWS execution settings, and every outcome is wrapped
 * in an MpResult. createResultUncached calls createMpResult, which by default calls the subclass's
 * createResult and turns the returned status into an OK or error MpError. Subclasses either
 * implement createResult to return a bare status or override createMpResult when they need a
 * richer result.
 */
package com.bellenor.cd.app.common;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.LogUtils;

import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneStatus;

public abstract class MapPhoneTasks$MpParam extends TaskCommon$TaskParam {

	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext commonCtx) {
		return IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
	}

	@Override
	public MapPhoneTasks$MpResult createResultUncached(TaskInterfaces$ITaskContext commonCtx, TaskInterfaces$ITask caller) {
		try {
			// Only MapPhoneException is handled here; other exceptions escape this method.
			return createMpResult(commonCtx, caller);
		} catch (MapPhoneException e) {
			LogUtils.e(getLogTag(), "MapPhoneException thrown while executing task", e);

			// A status carried by the exception becomes an MpError; without one a generic unknown
			// base error is used.
			if (e.getStatus() != null) {
				return new MapPhoneTasks$MpResult(this,
						new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(this, caller), e.getStatus()));
			} else {
				return createErrorResult(commonCtx, caller,
						TaskErrors$BaseError.createUnknown(
								TaskErrors$TaskErrorDebugInfo.createErr(this, caller)));
			}
		}
	}

	@Override
	public MapPhoneTasks$MpResult createErrorResult(TaskInterfaces$ITaskContext commonCtx, TaskInterfaces$ITask caller, TaskErrors$ITaskError error) {
		// Error results carry no payload beyond the error itself.
		return new MapPhoneTasks$MpResult(this, error);
	}

	public abstract MapPhoneStatus createResult(GlobalContext ctx, TaskInterfaces$ITask caller) throws MapPhoneException;

	public MapPhoneTasks$MpResult createMpResult(TaskInterfaces$ITaskContext commonCtx, TaskInterfaces$ITask caller) throws MapPhoneException {
		// The cast requires the task context to be a GlobalContext; otherwise a ClassCastException
		// escapes, since only MapPhoneException is caught.
		MapPhoneStatus status = createResult((GlobalContext) commonCtx, caller);

		if (MapPhoneTasks$MpError.isOk(status)) {
			return new MapPhoneTasks$MpResult(this,
					new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createOk(this, caller), status));
		} else {
			// A null status becomes UNKNOWN so the error always has a status to serialize.
			return new MapPhoneTasks$MpResult(this,
					new MapPhoneTasks$MpError(TaskErrors$TaskErrorDebugInfo.createErr(this, caller), status != null
							? status : MapPhoneStatus.UNKNOWN));
		}
	}
}

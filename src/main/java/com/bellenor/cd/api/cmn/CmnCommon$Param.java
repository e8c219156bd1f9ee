/*
 * Base task parameter that chooses between online and offline execution and turns thrown task
 * errors into error results. createResultUncached tries online first when that is allowed, falls
 * back to offline on a connection error, and otherwise returns a generic connection error.
 * Subclasses supply the actual online and offline work through CmnCommon$IParam.
 */
package com.bellenor.cd.api.cmn;

import android.os.Parcel;
import android.os.SystemClock;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

public abstract class CmnCommon$Param extends TaskCommon$TaskParam implements CmnCommon$IParam
{
	/**
	 * Every parameter of this kind shares the IPWS execution settings.
	 */
	public static final TaskCommon$TaskExecutionSettings TASK_EXECUTION_SETTINGS_CMN = IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
	
			
	
	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx)
	{
		return TASK_EXECUTION_SETTINGS_CMN;
	}
	

	@Override
	public CmnCommon$IResult createErrorResult(TaskInterfaces$ITaskContext taskCtx, TaskInterfaces$ITask task, TaskErrors$ITaskError taskError)
	{
		CmnCommon$ICmnContext ctx = (CmnCommon$ICmnContext)taskCtx;
		
		// Errors raised outside createResultUncached are treated as online results.
		return createErrResult(ctx, taskError, false, SystemClock.elapsedRealtime());
	}

	
	
	
	@Override
	public CmnCommon$IResult createResultUncached(TaskInterfaces$ITaskContext taskCtx, TaskInterfaces$ITask task)
	{
		CmnCommon$ICmnContext ctx = (CmnCommon$ICmnContext)taskCtx;
		CmnCommon$IResult res = null;
		
		// Online goes first when both the param and the context allow it, and either the device is
		// online or the param has no offline path to try instead.
		if (canExecuteOnline() && ctx.canExecuteOnlineTasks() && (ctx.isOnline() || !canExecuteOffline()))
		{
			// online execute
			try { res = createResultOnline(ctx, task); }
			catch (TaskErrors$TaskException e)
			{
				// Thrown errors become online error results, so the connection-error check below
				// still sees them.
				res = createErrResult(ctx, e.getTaskError(), false, SystemClock.elapsedRealtime());
			}
			
			// if task was ended, just return null
			if (task.isCanceled())
				return null;

			// connection error, try to execute offline
			if (!res.isConnectionError() || !ctx.canExecuteOfflineTasks(isAutocomplete()))
				return res;
		}
		
		// Reached when the online branch was skipped, or when it ended in a connection error with
		// offline allowed. Offline errors are marked as offline results, which Result then wraps.
		if (canExecuteOffline() && ctx.canExecuteOfflineTasks(isAutocomplete()))
		{
			// offline execution
			try { res = createResultOffline(ctx, task); }
			catch (TaskErrors$TaskException e)
			{
				res = createErrResult(ctx, e.getTaskError(), true, SystemClock.elapsedRealtime());
			}
		}
		else
		{
			// Neither path could run, for example when the context disables online tasks and
			// offline is not allowed, so a connection communication error is returned as an online
			// result.
			res = createErrResult(ctx, 
				TaskErrors$BaseError.createConnectionCommunication(
					TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, 
						"Param.createResultUncached: online execution failed/is not allowed and can't execute offline")),
						false, SystemClock.elapsedRealtime());
		}

		return res;
	}

	
	
	
	/**
	 * Subclasses override these two methods to restrict execution; both default to true.
	 */
	public boolean canExecuteOffline()
	{
		return true;
	}
	
	
	public boolean canExecuteOnline()
	{
		return true;
	}

	
	
	
	/**
	 * Returns 0 when the param has no offline path; otherwise it returns 1 if forcePrimaryIsOnline
	 * is set and 2 if not.
	 */
	protected int resolveShortTimeoutsMode(boolean forcePrimaryIsOnline)
	{
		if (canExecuteOffline())
		{
			if (forcePrimaryIsOnline)
				return 1;
			else
				return 2;
		}
		else
			return 0;
	}
	

	/**
	 * Parcelable support delegates to the shared ApiParcelable helpers.
	 */
	public int describeContents()
	{
		return ApiBase$ApiParcelable.baseDescribeContents();
	}


	public void writeToParcel(Parcel dest, int flags)
	{
		ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags);
	}
}

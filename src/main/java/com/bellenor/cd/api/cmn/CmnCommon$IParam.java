/*
 * Task parameter contract used by Param.createResultUncached. It creates a result either online or
 * offline, and builds an error result when those methods throw or when execution is impossible.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskException;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;

public interface CmnCommon$IParam extends TaskInterfaces$ITaskParam, ApiBase$IApiParcelable
{	
	/**
	 * isOfflineResult records which path produced the error; in Param the time stamp comes from
	 * SystemClock.elapsedRealtime.
	 */
	CmnCommon$IResult createErrResult(CmnCommon$ICmnContext ctx, TaskErrors$ITaskError taskError, boolean isOfflineResult, long timeStampElapsedRealtime);
	
	CmnCommon$IResult createResultOnline(CmnCommon$ICmnContext ctx, TaskInterfaces$ITask task) throws TaskErrors$TaskException;
	CmnCommon$IResult createResultOffline(CmnCommon$ICmnContext ctx, TaskInterfaces$ITask task) throws TaskErrors$TaskException;
	
	boolean isAutocomplete();
}

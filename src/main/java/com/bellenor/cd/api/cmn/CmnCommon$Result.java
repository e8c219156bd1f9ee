/*
 * Base result that records whether it came from the offline path and when it was created. When the
 * user needs the combined online/offline explanation, it wraps the error into
 * CmnCommon$CmnErrorOnlineOffline. These results are never cacheable.
 */
package com.bellenor.cd.api.cmn;

import android.os.Parcel;

import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;

public abstract class CmnCommon$Result extends TaskCommon$TaskResult implements CmnCommon$IResult
{
	private final boolean offlineResult;
	private final long timeStampElapsedRealtime;

	
	
	
	public CmnCommon$Result(CmnCommon$ICmnContext ctx, CmnCommon$IParam param, TaskErrors$ITaskError taskError, boolean offlineResult, long timeStampElapsedRealtime)
	{
		// The wrap decision happens before the superclass stores the error, so getError returns
		// the wrapped form.
		super(param, wrapErrorIfNeeded(ctx, taskError, offlineResult));
		this.offlineResult = offlineResult;
		this.timeStampElapsedRealtime = timeStampElapsedRealtime;
	}
	
	
	
	public CmnCommon$Result(ApiDataIO$ApiDataInput in)
	{
		// Reads the param and the error, then the flag and the stamp, in the order save writes
		// them. The error is restored as stored, without being wrapped again.
		super((CmnCommon$IParam)in.readParcelableWithName(), (TaskErrors$ITaskError)in.readParcelableWithName());
		this.offlineResult = in.readBoolean();
		this.timeStampElapsedRealtime = in.readLong();
	}
	


	@Override
	public void save(ApiDataIO$ApiDataOutput dest, int flags)
	{
		dest.writeWithName((CmnCommon$IParam)getParam(), flags);
		dest.writeWithName(getError(), flags);
		dest.write(offlineResult);
		dest.write(timeStampElapsedRealtime);
	}
	


	@Override
	public boolean isOfflineResult()
	{
		return offlineResult;
	}
	
	
	@Override
	public long getTimeStampElapsedRealtime()
	{
		return timeStampElapsedRealtime;
	}
	

	@Override
	public boolean isConnectionError()
	{
		// Tests the stored error; when it was wrapped, that is the wrapper, not the inner error.
		return TaskErrors$BaseError.isConnectionError(getError());
	}
	

	@Override
	public boolean isCacheableResult()
	{
		return false;
	}
	
	
	@Override
	public int describeContents()
	{
		return ApiBase$ApiParcelable.baseDescribeContents();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ApiBase$ApiParcelable.baseWriteToParcel(this, dest, flags);
	}
	
	
	
	
	
	/**
	 * Keeps ok errors, and online errors that are not connection errors or for which offline
	 * execution is possible. Every other error is wrapped, such as any offline failure, or an
	 * online connection error when offline cannot run.
	 */
	private static TaskErrors$ITaskError wrapErrorIfNeeded(CmnCommon$ICmnContext ctx, TaskErrors$ITaskError taskError, boolean offlineResult)
	{
		if (taskError.isOk() || // ok, no wrapping
			(!offlineResult && // online result...
				(!TaskErrors$BaseError.isConnectionError(taskError) || ctx.canExecuteOfflineTasks(false))) // ...without connection error, or offline execution is possible
		)
			return taskError;
		
		return new CmnCommon$CmnErrorOnlineOffline(taskError);
	}
}

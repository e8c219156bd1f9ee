/*
 * Result contract that tells whether the result came from the offline path, gives its
 * elapsed-realtime stamp, and says whether its error is a connection error.
 */
package com.bellenor.cd.api.cmn;

import com.bellenor.liban.base.ApiBase$IApiParcelable;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;

public interface CmnCommon$IResult extends TaskInterfaces$ITaskResult, ApiBase$IApiParcelable
{
	boolean isOfflineResult();
	long getTimeStampElapsedRealtime();
	boolean isConnectionError();
}

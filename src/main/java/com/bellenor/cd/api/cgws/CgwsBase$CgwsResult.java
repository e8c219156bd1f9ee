/*
 * Base reply type. It either wraps a given error, or derives the error from the reply's
 * "ErrorCode" through CgwsError.create, which gives an ok result when the code is zero.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.ws.WsBase$IWsResult;
import com.bellenor.liban.ws.WsBase$WsResult;

import org.json.JSONObject;

public abstract class CgwsBase$CgwsResult extends WsBase$WsResult implements WsBase$IWsResult
{
	public CgwsBase$CgwsResult(CgwsBase$ICgwsParam param, TaskErrors$ITaskError error) { super(param, error); }
	public CgwsBase$CgwsResult(CgwsBase$ICgwsParam param, TaskInterfaces$ITask task, JSONObject res)
	{
		super(param, CgwsBase$CgwsError.create(param, task, res));
	}
}

/*
 * Support-report reply. It carries only the error derived from "ErrorCode", or a given error; the
 * context argument is not read.
 */
package com.bellenor.cd.api.cgws;

import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskInterfaces$ITask;

import org.json.JSONObject;

public class CgwsSendReport$CgwsSrResult extends CgwsBase$CgwsResult
{
	public CgwsSendReport$CgwsSrResult(CgwsSendReport$CgwsSrParam param, TaskErrors$ITaskError error) { super(param, error); }
	public CgwsSendReport$CgwsSrResult(CgwsSendReport$CgwsSrParam param, TaskInterfaces$ITask task, CgwsBase$ICgwsContext ctx, JSONObject resObj)
	{ 
		super(param, task, resObj); 
	}
}

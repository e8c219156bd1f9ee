package com.bellenor.liban.ws;

import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$ITaskError;

/**
 * Base of the web-service results: the param and the error (OK on success). Subclasses add the
 * parsed answer and may declare themselves cacheable.
 */
public class WsBase$WsResult extends TaskCommon$TaskResult implements WsBase$IWsResult {

	public WsBase$WsResult(WsBase$IWsParam param, TaskErrors$ITaskError error) {
		super(param, error);
	}
}

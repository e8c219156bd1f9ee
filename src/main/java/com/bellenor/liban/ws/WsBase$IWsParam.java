package com.bellenor.liban.ws;

import com.bellenor.liban.task.TaskInterfaces$ITaskParam;

/**
 * Param of a task that calls a web service.
 */
public interface WsBase$IWsParam extends TaskInterfaces$ITaskParam {
}

package com.bellenor.liban.ws;

import com.bellenor.liban.task.TaskInterfaces$ITaskResult;

/**
 * Result of a web-service task.
 */
public interface WsBase$IWsResult extends TaskInterfaces$ITaskResult {
}

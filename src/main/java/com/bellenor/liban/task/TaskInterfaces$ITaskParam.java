package com.bellenor.liban.task;

/**
 * Input of a task; it also knows how to compute its result. createResult runs on a worker thread
 * of the executor named by getExecutionSettings and may use the shared cache; createErrorResult
 * builds the result for a task that failed outside the param's own code.
 */
public interface TaskInterfaces$ITaskParam {
	TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx);
	TaskInterfaces$ITaskResult createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task);
	TaskInterfaces$ITaskResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError error);
	String getLogTag();
}

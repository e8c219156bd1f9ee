package com.bellenor.liban.task;

/**
 * Plain task result: the param and its error, nothing else.
 */
public class TaskCommon$TaskResult extends TaskCommon$TaskResultBase {

	public TaskCommon$TaskResult(TaskInterfaces$ITaskParam param, TaskErrors$ITaskError error) {
		super(param, error);
	}
}

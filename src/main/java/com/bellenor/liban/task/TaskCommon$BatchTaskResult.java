package com.bellenor.liban.task;

import com.google.common.collect.ImmutableList;

/**
 * Results of a BatchTaskParam, in the order of its params; null when the batch failed.
 */
public class TaskCommon$BatchTaskResult extends TaskCommon$TaskResult {
	private final ImmutableList<TaskInterfaces$ITaskResult> results;

	public TaskCommon$BatchTaskResult(TaskCommon$BatchTaskParam param, TaskErrors$ITaskError error, ImmutableList<TaskInterfaces$ITaskResult> results) {
		super(param, error);
		this.results = results;
	}

	public ImmutableList<TaskInterfaces$ITaskResult> getResults() {
		return results;
	}
}

package com.bellenor.liban.task;

import com.bellenor.liban.utils.EqualsUtils;
import com.google.common.collect.ImmutableList;

/**
 * Runs several params one after another inside one task, on the executor of the first param. The
 * result holds their results in the same order; it is an error result only when the batch itself
 * fails (e.g. it is cancelled), each inner result keeps its own error.
 */
public class TaskCommon$BatchTaskParam extends TaskCommon$TaskParam<TaskCommon$BatchTaskResult> {
	private static final TaskCommon$TaskExecutionSettings DEFAULT_SETTINGS = new TaskCommon$TaskExecutionSettings(TaskCommon$BatchTaskParam.class.getSimpleName(), false);

	private final ImmutableList<? extends TaskInterfaces$ITaskParam> params;

	public TaskCommon$BatchTaskParam(ImmutableList<? extends TaskInterfaces$ITaskParam> params) {
		this.params = params;
	}

	public ImmutableList<? extends TaskInterfaces$ITaskParam> getParams() {
		return params;
	}

	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx) {
		return params.isEmpty() ? DEFAULT_SETTINGS : params.get(0).getExecutionSettings(ctx);
	}

	@Override
	public TaskCommon$BatchTaskResult createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task) {
		ImmutableList.Builder<TaskInterfaces$ITaskResult> results = ImmutableList.builder();
		for (TaskInterfaces$ITaskParam param : params) {
			TaskInterfaces$ITaskResult result = param.createResult(ctx, task);
			if (result == null || task.isCanceled())
				return null;
			results.add(result);
		}
		return new TaskCommon$BatchTaskResult(this, TaskErrors$BaseError.createOk(this, task), results.build());
	}

	@Override
	public TaskCommon$BatchTaskResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError error) {
		return new TaskCommon$BatchTaskResult(this, error, null);
	}

	@Override
	public int hashCode() {
		return EqualsUtils.itemsHashCode(params);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof TaskCommon$BatchTaskParam)) return false;
		return EqualsUtils.itemsEqual(params, ((TaskCommon$BatchTaskParam)o).params);
	}
}

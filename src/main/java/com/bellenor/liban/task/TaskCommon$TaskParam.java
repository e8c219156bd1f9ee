package com.bellenor.liban.task;

/**
 * Base of the task params. createResult looks into the task cache first (when the task allows it)
 * and otherwise computes the result with createResultUncached, storing it when the result says it
 * is cacheable. Params that may be cached need equals and hashCode.
 */
public abstract class TaskCommon$TaskParam<T extends TaskInterfaces$ITaskResult> implements TaskInterfaces$ITaskParam {

	public TaskCommon$TaskParam() {
	}

	@Override
	public abstract TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx);

	/**
	 * Computes the result; runs on a worker thread. May return null only when the task was
	 * cancelled meanwhile.
	 */
	public abstract T createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task);

	@Override
	public abstract T createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError error);

	@Override
	public TaskInterfaces$ITaskResult createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		boolean canCache = task != null && task.canCacheReferenceToParamResult();
		TaskCommon$TaskCache cache = canCache ? ctx.getTaskCache() : null;
		if (cache != null) {
			TaskInterfaces$ITaskResult cached = cache.get(this);
			if (cached != null)
				return cached;
		}
		T result = createResultUncached(ctx, task);
		if (cache != null && result != null && result.isCacheableResult())
			cache.put(this, result);
		return result;
	}

	@Override
	public String getLogTag() {
		return getClass().getSimpleName();
	}
}

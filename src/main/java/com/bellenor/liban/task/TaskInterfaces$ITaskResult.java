package com.bellenor.liban.task;

/**
 * Outcome of a task: the param it was computed for and an error, which is an OK error on success.
 */
public interface TaskInterfaces$ITaskResult {
	TaskInterfaces$ITaskParam getParam();
	TaskErrors$ITaskError getError();
	boolean isValidResult();

	/** Whether the result may be kept in the task cache and given to an equal param later. */
	default boolean isCacheableResult() {
		return false;
	}

	/** Whether a cached copy of this result is still fresh enough to be given out now. */
	default boolean canUseCachedResultNow() {
		return true;
	}
}

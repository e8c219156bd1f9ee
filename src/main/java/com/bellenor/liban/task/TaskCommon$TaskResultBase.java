package com.bellenor.liban.task;

/**
 * A result that holds its param and its error; it is valid when the error is OK.
 */
public abstract class TaskCommon$TaskResultBase implements TaskInterfaces$ITaskResult {
	private final TaskInterfaces$ITaskParam param;
	private final TaskErrors$ITaskError error;

	public TaskCommon$TaskResultBase(TaskInterfaces$ITaskParam param, TaskErrors$ITaskError error) {
		this.param = param;
		this.error = error;
	}

	@Override
	public TaskInterfaces$ITaskParam getParam() {
		return param;
	}

	@Override
	public TaskErrors$ITaskError getError() {
		return error;
	}

	@Override
	public boolean isValidResult() {
		return error != null && error.isOk();
	}

	@Override
	public boolean isCacheableResult() {
		return false;
	}

	@Override
	public boolean canUseCachedResultNow() {
		return true;
	}
}

package com.bellenor.liban.task;

/**
 * Carries a task error out of deep code (e.g. the native engine calls) to the param that turns it
 * into an error result. It is unchecked, so it also passes through code (e.g. callbacks of the
 * native engine) that declares no exceptions.
 */
public class TaskErrors$TaskException extends RuntimeException {
	private final TaskErrors$ITaskError taskError;

	public TaskErrors$TaskException(TaskErrors$ITaskError taskError) {
		super(String.valueOf(taskError));
		this.taskError = taskError;
	}

	public TaskErrors$ITaskError getTaskError() {
		return taskError;
	}
}

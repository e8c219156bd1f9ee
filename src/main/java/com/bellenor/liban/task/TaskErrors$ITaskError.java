package com.bellenor.liban.task;

import com.bellenor.liban.base.ApiBase$IApiParcelable;

/**
 * Error state of a task result. Success is an error too, one whose isOk() is true. Errors are
 * parcelable and written with their class name, so results can carry any kind of error.
 */
public interface TaskErrors$ITaskError extends ApiBase$IApiParcelable {
	boolean isOk();
	String getMsg(TaskInterfaces$ITaskContext ctx);
	/** The message as shown to the user; it may carry formatting (e.g. from HTML). */
	CharSequence getDecoratedMsg(TaskInterfaces$ITaskContext ctx);
	TaskErrors$TaskErrorDebugInfo getDebugInfo();
}

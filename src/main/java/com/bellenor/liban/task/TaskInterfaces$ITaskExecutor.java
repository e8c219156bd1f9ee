package com.bellenor.liban.task;

import android.os.Bundle;

/**
 * Runs tasks in the background and delivers results and progress on the main thread. Tasks are
 * keyed by their id together with the result listener that started them.
 */
public interface TaskInterfaces$ITaskExecutor {
	void executeTask(String taskId, TaskInterfaces$ITaskParam param, Bundle bundle, boolean canCacheReferenceToParamResult,
			TaskInterfaces$ITaskResultListener resultListener, TaskInterfaces$ITaskProgressListener progressListener);

	TaskInterfaces$ITask getTask(String taskId, TaskInterfaces$ITaskResultListener resultListener);
	boolean containsAnyTaskByResultHandler(TaskInterfaces$ITaskResultListener resultListener);
	boolean cancelTask(String taskId, TaskInterfaces$ITaskResultListener resultListener);
	/** Returns how many tasks were cancelled. */
	int cancelTasksByResultHandler(TaskInterfaces$ITaskResultListener resultListener, boolean immediately);
	boolean addSkipCount(String taskId, TaskInterfaces$ITaskResultListener resultListener, int step);
}

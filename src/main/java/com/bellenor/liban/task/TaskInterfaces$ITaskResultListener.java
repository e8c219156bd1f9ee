package com.bellenor.liban.task;

import android.os.Bundle;

/**
 * Gets the results of tasks, on the main thread.
 */
public interface TaskInterfaces$ITaskResultListener {
	void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle bundle);
}

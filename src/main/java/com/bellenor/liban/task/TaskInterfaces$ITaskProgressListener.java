package com.bellenor.liban.task;

import android.os.Bundle;

/**
 * Gets the progress reports of tasks, on the main thread.
 */
public interface TaskInterfaces$ITaskProgressListener {
	void onTaskProgress(String taskId, TaskInterfaces$ITaskParam param, Bundle bundle, int step, String msg);
}

package com.bellenor.liban.task;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * A task for running a param directly on the current thread, outside the executor: it is never
 * cancelled or skipped, does not use the task cache, and passes progress to an optional listener.
 */
public class TaskCommon$TaskSimple implements TaskInterfaces$ITask {
	private final TaskInterfaces$ITaskParam param;
	private final TaskInterfaces$ITaskProgressListener optProgressListener;
	private final String id;
	private final HashMap<String, Object> processObjects = new HashMap<>();
	private long startTime;

	public TaskCommon$TaskSimple(TaskInterfaces$ITaskParam param, TaskInterfaces$ITaskProgressListener optProgressListener) {
		this.param = param;
		this.optProgressListener = optProgressListener;
		this.id = param.getClass().getSimpleName();
		this.startTime = SystemClock.elapsedRealtime();
	}

	@Override public String getId() { return id; }
	@Override public TaskInterfaces$ITaskParam getParam() { return param; }

	@Override
	public synchronized Object putProcessObj(String key, Object value) {
		return processObjects.put(key, value);
	}

	@Override
	public synchronized Object getProcessObj(String key) {
		return processObjects.get(key);
	}

	@Override public int getSkipCount() { return 0; }
	@Override public boolean isCanceled() { return false; }
	@Override public synchronized long getStartTime() { return startTime; }
	@Override public synchronized void setStartTime(long startTime) { this.startTime = startTime; }
	@Override public boolean canCacheReferenceToParamResult() { return false; }

	@Override
	public void onTaskProgress(int step, String progressMsg) {
		if (optProgressListener != null)
			optProgressListener.onTaskProgress(id, param, null, step, progressMsg);
	}
}

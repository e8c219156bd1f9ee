package com.bellenor.liban.task;

/**
 * A running (or pending) task as its param sees it while computing the result: its id, cancel and
 * skip state, progress reporting and a small map of objects shared by the steps of one run.
 */
public interface TaskInterfaces$ITask<T extends TaskInterfaces$ITaskParam> {
	String getId();
	T getParam();

	Object putProcessObj(String key, Object value);
	Object getProcessObj(String key);

	/** How many times the owner asked to skip a wait inside the task (e.g. a delayed request). */
	int getSkipCount();
	boolean isCanceled();

	/** SystemClock.elapsedRealtime() when the task started running. */
	long getStartTime();
	void setStartTime(long startTime);

	/** Whether the owner allows the result to be taken from, and put into, the task cache. */
	boolean canCacheReferenceToParamResult();

	void onTaskProgress(int step, String progressMsg);
}

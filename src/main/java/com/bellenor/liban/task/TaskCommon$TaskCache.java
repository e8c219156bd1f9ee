package com.bellenor.liban.task;

import com.bellenor.liban.base.ApiBase$IApiParcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide cache of cacheable task results, keyed by equal params, plus a short history of the
 * params the executor ran (for problem reports). The least recently used entries go first.
 */
public class TaskCommon$TaskCache {
	private static final int MAX_RESULTS = 40;
	private static final int MAX_HISTORY = 30;

	private final LinkedHashMap<TaskInterfaces$ITaskParam, TaskInterfaces$ITaskResult> results =
			new LinkedHashMap<TaskInterfaces$ITaskParam, TaskInterfaces$ITaskResult>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<TaskInterfaces$ITaskParam, TaskInterfaces$ITaskResult> eldest) {
					return size() > MAX_RESULTS;
				}
			};
	private final ArrayList<TaskInterfaces$ITaskParam> history = new ArrayList<>();

	/**
	 * Returns the cached result of an equal param, or null. A result that can no longer be used
	 * now is dropped.
	 */
	public synchronized TaskInterfaces$ITaskResult get(TaskInterfaces$ITaskParam param) {
		TaskInterfaces$ITaskResult result = results.get(param);
		if (result != null && !result.canUseCachedResultNow()) {
			results.remove(param);
			return null;
		}
		return result;
	}

	public synchronized void put(TaskInterfaces$ITaskParam param, TaskInterfaces$ITaskResult result) {
		results.put(param, result);
	}

	public synchronized void remove(TaskInterfaces$ITaskParam param) {
		results.remove(param);
	}

	/** Drops all cached results; the history stays. */
	public synchronized void clear() {
		results.clear();
	}

	public synchronized void addHistoryParam(TaskInterfaces$ITaskParam param) {
		history.add(param);
		if (history.size() > MAX_HISTORY)
			history.remove(0);
	}

	/**
	 * The recently run params that can be written (parcelable ones), oldest first.
	 */
	public synchronized List<ApiBase$IApiParcelable> generateHistoryParams() {
		ArrayList<ApiBase$IApiParcelable> res = new ArrayList<>();
		for (TaskInterfaces$ITaskParam param : history) {
			if (param instanceof ApiBase$IApiParcelable)
				res.add((ApiBase$IApiParcelable)param);
		}
		return res;
	}
}

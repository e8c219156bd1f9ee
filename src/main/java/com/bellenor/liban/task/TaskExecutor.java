/*
 * Runs task params on background threads and hands each result back to the listener that started
 * the task, on the main thread. executeTask records a RunningTask in the shared tasks list and
 * submits it to an executor looked up by the param's execution settings. The task's run computes
 * the result, and onTaskFinished posts it. A task leaves the list when it is cancelled, replaced,
 * returns null, or its result is delivered, so each listener gets at most one result per start.
 */
package com.bellenor.liban.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's task executor. Each task runs its param's createResult on a background thread of the
 * executor its execution settings name (serial settings get one thread, others a growing pool);
 * the result and any progress are posted to the main thread and handed to the listeners that
 * started the task. A cancelled task delivers nothing more. An exception thrown by the param
 * becomes the param's error result (a TaskException carries its own error, anything else is an
 * unknown error).
 */
public class TaskExecutor implements TaskInterfaces$ITaskExecutor {
	private static final String TAG = TaskExecutor.class.getSimpleName();

	private final TaskInterfaces$ITaskContext ctx;
	/**
	 * Bound to the main looper, so every result and progress callback reaches listeners on the UI
	 * thread.
	 */
	private final Handler handlerUi = new Handler(Looper.getMainLooper());
	/**
	 * Executors are created on first use and kept in this map, one per serial/parallel kind and
	 * name. Guarded by synchronizing on the map.
	 */
	private final HashMap<String, ExecutorService> executors = new HashMap<>();
	/** Started tasks whose result has not been handed over yet. Guarded by itself. */
	private final ArrayList<RunningTask> tasks = new ArrayList<>();

	public TaskExecutor(TaskInterfaces$ITaskContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * A task already running under the same id for the same listener is cancelled and replaced.
	 */
	@Override
	public void executeTask(String taskId, TaskInterfaces$ITaskParam param, Bundle bundle, boolean canCacheReferenceToParamResult,
			TaskInterfaces$ITaskResultListener resultListener, TaskInterfaces$ITaskProgressListener progressListener) {
		// Cancelling first keeps at most one entry per id and listener in the list. The old task's
		// canceled flag makes it drop whatever it still produces.
		cancelTask(taskId, resultListener);
		RunningTask task = new RunningTask(taskId, param, bundle, canCacheReferenceToParamResult, resultListener, progressListener);
		synchronized (tasks) {
			tasks.add(task);
		}
		// Recorded on every start, even when the result later comes straight from the cache.
		ctx.getTaskCache().addHistoryParam(param);
		// The executor is chosen by the param's settings at start; for a batch param these are the
		// settings of its first param.
		getExecutor(param.getExecutionSettings(ctx)).execute(task);
	}

	@Override
	public TaskInterfaces$ITask getTask(String taskId, TaskInterfaces$ITaskResultListener resultListener) {
		synchronized (tasks) {
			// findTask does no locking of its own, so each caller holds the tasks lock.
			return findTask(taskId, resultListener);
		}
	}

	@Override
	public boolean containsAnyTaskByResultHandler(TaskInterfaces$ITaskResultListener resultListener) {
		synchronized (tasks) {
			for (RunningTask task : tasks) {
				// Listeners are matched by identity, not by equals.
				if (task.resultListener == resultListener)
					return true;
			}
			return false;
		}
	}

	@Override
	public boolean cancelTask(String taskId, TaskInterfaces$ITaskResultListener resultListener) {
		synchronized (tasks) {
			RunningTask task = findTask(taskId, resultListener);
			if (task == null)
				return false;
			task.cancel();
			tasks.remove(task);
			return true;
		}
	}

	/**
	 * Running tasks are flagged as cancelled; their threads finish on their own (a param checks
	 * isCanceled to stop early), and what they return is dropped.
	 */
	@Override
	public int cancelTasksByResultHandler(TaskInterfaces$ITaskResultListener resultListener, boolean immediately) {
		int count = 0;
		synchronized (tasks) {
			// Walks backwards, so removing index i does not shift the entries still to be visited.
			for (int i = tasks.size() - 1; i >= 0; i--) {
				RunningTask task = tasks.get(i);
				if (task.resultListener == resultListener) {
					task.cancel();
					tasks.remove(i);
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public boolean addSkipCount(String taskId, TaskInterfaces$ITaskResultListener resultListener, int step) {
		synchronized (tasks) {
			RunningTask task = findTask(taskId, resultListener);
			if (task == null)
				return false;
			// Only accumulated here; the running param reads the total through getSkipCount.
			task.addSkipCount(step);
			return true;
		}
	}

	private RunningTask findTask(String taskId, TaskInterfaces$ITaskResultListener resultListener) {
		for (RunningTask task : tasks) {
			if (task.resultListener == resultListener && EqualsUtils.equalsCheckNull(task.id, taskId))
				return task;
		}
		return null;
	}

	private ExecutorService getExecutor(TaskCommon$TaskExecutionSettings settings) {
		// For example, settings ("Net", false) give "parallel:Net", while ("Net", true) get a
		// separate single-thread executor under "serial:Net".
		String key = (settings.isSerial() ? "serial:" : "parallel:") + settings.getName();
		synchronized (executors) {
			ExecutorService executor = executors.get(key);
			if (executor == null) {
				ThreadFactory threadFactory = new NamedThreadFactory(TAG + "-" + settings.getName());
				// The single-thread executor runs tasks one at a time in submission order. The
				// cached pool adds threads as needed and reuses idle ones.
				executor = settings.isSerial() ? Executors.newSingleThreadExecutor(threadFactory) : Executors.newCachedThreadPool(threadFactory);
				executors.put(key, executor);
			}
			return executor;
		}
	}

	private void onTaskFinished(final RunningTask task, final TaskInterfaces$ITaskResult result) {
		// Rechecked on the main thread, because the task may be cancelled or replaced after the
		// post. A failed remove means the task already left the list, so nothing is delivered.
		handlerUi.post(() -> {
			synchronized (tasks) {
				if (task.isCanceled() || !tasks.remove(task))
					return;
			}
			task.resultListener.onTaskCompleted(task.id, result, task.bundle);
		});
	}

	private class RunningTask implements TaskInterfaces$ITask, Runnable {
		private final String id;
		private final TaskInterfaces$ITaskParam param;
		private final Bundle bundle;
		private final boolean canCacheReferenceToParamResult;
		private final TaskInterfaces$ITaskResultListener resultListener;
		private final TaskInterfaces$ITaskProgressListener progressListener;
		private final HashMap<String, Object> processObjects = new HashMap<>();
		/**
		 * Volatile because cancel() is called from other threads while run() reads it on a worker.
		 * The other mutable fields use the task's own monitor.
		 */
		private volatile boolean canceled = false;
		private int skipCount = 0;
		private long startTime;

		RunningTask(String id, TaskInterfaces$ITaskParam param, Bundle bundle, boolean canCacheReferenceToParamResult,
				TaskInterfaces$ITaskResultListener resultListener, TaskInterfaces$ITaskProgressListener progressListener) {
			this.id = id;
			this.param = param;
			this.bundle = bundle;
			this.canCacheReferenceToParamResult = canCacheReferenceToParamResult;
			this.resultListener = resultListener;
			this.progressListener = progressListener;
		}

		@Override
		public void run() {
			// A task cancelled while still queued never starts.
			if (canceled)
				return;
			setStartTime(SystemClock.elapsedRealtime());
			TaskInterfaces$ITaskResult result;
			try {
				// May return a cached result instead of computing one, when
				// canCacheReferenceToParamResult allows it.
				result = param.createResult(ctx, this);
			} catch (Throwable e) {
				result = createErrorResult(e);
			}
			// A null result (a param stopped by cancellation) never reaches onTaskFinished, so the
			// entry is removed here instead.
			if (result == null) {
				synchronized (tasks) {
					tasks.remove(this);
				}
			}
			// A task cancelled while computing has already been removed by the cancel call, so its
			// result is simply dropped.
			if (result == null || canceled)
				return;
			onTaskFinished(this, result);
		}

		private TaskInterfaces$ITaskResult createErrorResult(Throwable e) {
			// A TaskException's own error is used as it is. Any other throwable becomes an unknown
			// error whose debug info carries the exception, and is logged when logging is enabled.
			TaskErrors$ITaskError error = e instanceof TaskErrors$TaskException
					? ((TaskErrors$TaskException)e).getTaskError()
					: TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(param, this, e, "Exception while executing task"));
			// If the param's own error-result factory throws, a plain TaskResult still carries the
			// error, so the listener gets a result either way.
			try {
				return param.createErrorResult(ctx, this, error);
			} catch (Throwable e2) {
				LogUtils.e(TAG, "createErrorResult thrown an exception (task: " + id + ")", e2);
				return new TaskCommon$TaskResult(param, error);
			}
		}

		void cancel() {
			canceled = true;
		}

		synchronized void addSkipCount(int step) {
			skipCount += step;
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

		@Override public synchronized int getSkipCount() { return skipCount; }
		@Override public boolean isCanceled() { return canceled; }
		@Override public synchronized long getStartTime() { return startTime; }
		@Override public synchronized void setStartTime(long startTime) { this.startTime = startTime; }
		@Override public boolean canCacheReferenceToParamResult() { return canCacheReferenceToParamResult; }

		@Override
		public void onTaskProgress(final int step, final String progressMsg) {
			// Cancellation is checked before posting and again on the main thread, since the task
			// may be cancelled between the two.
			if (canceled || progressListener == null)
				return;
			handlerUi.post(() -> {
				if (!canceled)
					progressListener.onTaskProgress(id, param, bundle, step, progressMsg);
			});
		}
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private final String name;
		private final AtomicInteger count = new AtomicInteger();

		NamedThreadFactory(String name) {
			this.name = name;
		}

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered per factory, e.g. "TaskExecutor-Net-1", then "-2". They are
			// daemon threads so they do not keep the process alive.
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}

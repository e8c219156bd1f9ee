/*
 * TaskHandler ties tasks to its owner's lifecycle. New tasks go to the shared executor, or are
 * queued while pauseNewTasks is set, and progress and completion callbacks come back to this
 * object. While the owner cannot commit fragments, progress is buffered in pendingProgressTasks
 * and completed results wait in pendingCompletedTasks; completions also wait while
 * pauseCompletedTasks is true. When the owner becomes ready, buffered progress is replayed in
 * arrival order before waiting completions are delivered to the owner. Lookup and cancellation
 * check the paused-new queue, then the executor, then the completed queue.
 */
package com.bellenor.liban.task;

import android.os.Bundle;
import android.os.SystemClock;

import com.bellenor.liban.base.BaseLifecycleObserver;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.utils.EqualsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskHandler extends BaseLifecycleObserver implements TaskInterfaces$ITaskResultListener, TaskInterfaces$ITaskProgressListener {
	/**
	 * Registry shared by every instance, guarded by synchronizing on the list itself; weak
	 * references let the registry itself not keep a handler alive.
	 */
	private static final ArrayList<WeakReference<TaskHandler>> taskHandlers = new ArrayList<>();

	/**
	 * ProgressTask snapshots received while the owner was not ready, replayed first-in first-out.
	 */
	private final ArrayList pendingProgressTasks = new ArrayList<>();
	/**
	 * PendingTask entries with a null result, held instead of being sent to the executor.
	 */
	private final ArrayList pendingPausedNewTasks = new ArrayList<>();
	/**
	 * PendingTask entries that carry a result and wait for the owner to be ready and unpaused.
	 */
	private final ArrayList pendingCompletedTasks = new ArrayList<>();
	private boolean pauseNewTasks = false;
	private boolean pauseCompletedTasks = false;

	/**
	 * Each instance adds exactly one registry entry here, which onDestroy removes.
	 */
	public TaskHandler(CommonClasses$ILifecycleOwnerExt lifecycleOwner) {
		super(lifecycleOwner);
		synchronized (taskHandlers) {
			taskHandlers.add(new WeakReference<>(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels with immediately set and empties all three queues before unregistering.
		cancelAllTasks(true);
		synchronized (taskHandlers) {
			for (int i = taskHandlers.size() - 1; i >= 0; i--) {
				if (taskHandlers.get(i).get() == this) {
					taskHandlers.remove(i);
					// Stopping at the first match is enough because the constructor registers each
					// instance once.
					break;
				}
			}
		}
	}

	/**
	 * Only a real change of the flag does anything; unpausing tries to deliver the held
	 * completions.
	 */
	public void setPauseCompletedTasks(boolean pauseCompletedTasks) {
		if (this.pauseCompletedTasks != pauseCompletedTasks) {
			this.pauseCompletedTasks = pauseCompletedTasks;

			if (!pauseCompletedTasks) {
				// rozbehnut prijate synchronizace, ktere byly zastaveny
				if (pendingCompletedTasks.size() > 0) {
					outerLoop:
					while (!pendingCompletedTasks.isEmpty()) {
						for (int i = 0; i < pendingCompletedTasks.size(); i++) {
							// A delivery shrinks the list, so the scan restarts from index 0; if a
							// whole pass delivers nothing, for example because the owner is not
							// ready, the loop ends.
							if (finishPendingCompletedTaskIfCan((PendingTask) pendingCompletedTasks.get(i))) {
								continue outerLoop;
							}
						}
						break;
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////// ROZHODNUTI, JESTLI PROVEST V PRUBEZNYCH SYNCHRONIZACICH A NEBO NA KONCI *****
	public void executeTask(String taskId, TaskInterfaces$ITaskParam taskParam, Bundle bundle, boolean canCacheReferenceToParamResult) {
		// A queued task gets a null result, which tells it apart from a finished entry in
		// pendingCompletedTasks.
		if (pauseNewTasks) {
			pendingPausedNewTasks.add(new PendingTask(this, taskId, taskParam, bundle, canCacheReferenceToParamResult, null));
		} else {
			// This handler is passed both as the result handler that owns the task and as the
			// listener for its callbacks.
			getExecutor().executeTask(taskId, taskParam, bundle, canCacheReferenceToParamResult, this, TaskHandler.this);
		}
	}

	///////////////////////////////////////////////////////////// FCE TYKAJICI SE SYNCHRONIZACI OBECNE *****
	public boolean containsTask(String taskId) {
		return getTask(taskId) != null;
	}

	public boolean containsAnyTask() {
		// Buffered progress events are not counted, only queued, running and completed tasks.
		return pendingPausedNewTasks.size() > 0 || getExecutor().containsAnyTaskByResultHandler(this) || pendingCompletedTasks.size() > 0;
	}

	public TaskInterfaces$ITask getTask(String taskId) {
		int ind = getPendingTaskInd(pendingPausedNewTasks, taskId);
		if (ind >= 0) {
			return (PendingTask) pendingPausedNewTasks.get(ind);
		} else {
			TaskInterfaces$ITask task = getExecutor().getTask(taskId, this);
			if (task != null) {
				return task;
			} else {
				int ind2 = getPendingTaskInd(pendingCompletedTasks, taskId);
				if (ind2 >= 0) {
					return (PendingTask) pendingCompletedTasks.get(ind2);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Returns true if any stage held the task; only the first matching entry of each pending list
	 * is removed.
	 */
	public boolean cancelTask(String taskId) {
		int ind = getPendingTaskInd(pendingPausedNewTasks, taskId);
		if (ind >= 0) {
			pendingPausedNewTasks.remove(ind);
			// A task still in the paused-new queue never started, so no progress for it is purged.
			return true;
		} else {
			// uplne vymazani vsech pripadnych procesu pres progress task
			for (int i = 0; i < pendingProgressTasks.size(); i++) {
				ProgressTask p = (ProgressTask) pendingProgressTasks.get(i);
				if (EqualsUtils.equalsCheckNull(p.getId(), taskId)) {
					pendingProgressTasks.remove(i);
					// Steps back so the element shifted into slot i is also checked.
					i--;
				}
			}

			if (getExecutor().cancelTask(taskId, this)) {
				return true;
			} else {
				int ind2 = getPendingTaskInd(pendingCompletedTasks, taskId);
				if (ind2 >= 0) {
					pendingCompletedTasks.remove(ind2);
					return true;
				} else {
					return false;
				}
			}
		}
	}

	////////////////////////////////////////////////////////// STANDARDNI OBSLUHA TASKU
	public int cancelAllTasks() {
		return cancelAllTasks(false);
	}

	public boolean addSkipCount(String taskId, int step) {
		return getExecutor().addSkipCount(taskId, TaskHandler.this, step);
	}

	@Override
	public void onTaskProgress(String taskId, TaskInterfaces$ITaskParam taskParam, Bundle bundle, int step, String msg) {
		// While the owner cannot commit fragments the event is kept and replayed later.
		if (!isReadyToCommitFragments()) {
			// v pripade, ze aktivita je pozastavena, tak progress ulozim a pocka pozdeji
			pendingProgressTasks.add(new ProgressTask(taskId, taskParam, bundle, step, msg));
		} else {
			// Owners that do not implement the progress listener never see progress.
			if (getOwner() instanceof TaskInterfaces$ITaskProgressListener)
				((TaskInterfaces$ITaskProgressListener) getOwner()).onTaskProgress(taskId, taskParam, bundle, step, msg);
		}
	}

	@Override
	public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle bundle) {
		// Every result is queued first and then delivery is tried, so one that arrives while not
		// ready or paused simply waits.
		PendingTask p = new PendingTask(this, taskId, result.getParam(), bundle, false, result);
		pendingCompletedTasks.add(p);
		finishPendingCompletedTaskIfCan(p);
	}

	//////////////////////////////////////////////////////// OBSLUHA ACTIVITY LIFE CYCLE *****
	@Override
	protected void onReadyToCommitFragmentsChanged(boolean readyToCommit) {
		super.onReadyToCommitFragmentsChanged(readyToCommit);

		if (readyToCommit) {
			while (!pendingProgressTasks.isEmpty()) {
				// prehrani progressu prijatych behem doby, kdy byla aktivita pozastavena
				ProgressTask p = (ProgressTask) pendingProgressTasks.get(0);
				// The head is removed before replay, so each buffered event is forwarded once and
				// the loop ends.
				pendingProgressTasks.remove(0);
				onTaskProgress(p.getId(), p.getParam(), p.getBundle(), p.getProgress(), p.getProgressState());
			}

			// rozbehnut prijate synchronizace, ktere byly zastaveny
			outerLoop:
			while (!pendingCompletedTasks.isEmpty()) {
				for (int i = 0; i < pendingCompletedTasks.size(); i++) {
					if (finishPendingCompletedTaskIfCan((PendingTask) pendingCompletedTasks.get(i))) {
						continue outerLoop;
					}
				}
				break;
			}
		}
	}

	// POMOCNE FUNKCE ****
	private TaskInterfaces$ITaskExecutor getExecutor() {
		return GlobalContextLib.get().getTaskExecutor();
	}

	/**
	 * Returns the first index whose id equals taskId with null-aware comparison, or -1; the list
	 * must hold only PendingTask entries.
	 */
	private static int getPendingTaskInd(ArrayList list, String taskId) {
		for (int i = 0; i < list.size(); i++) {
			PendingTask p = (PendingTask) list.get(i);
			if (EqualsUtils.equalsCheckNull(p.getId(), taskId)) {
				return i;
			}
		}
		return -1;
	}

	private boolean finishPendingCompletedTaskIfCan(PendingTask pendingTask) {
		// Returns false without touching the queue so the entry is retried on the next ready or
		// unpause event.
		if (!isReadyToCommitFragments() || pauseCompletedTasks)
			return false;

		// PendingTask does not override equals, so this finds the exact object; an entry already
		// removed, for example by cancelTask, is skipped.
		int ind = this.pendingCompletedTasks.indexOf(pendingTask);
		if (ind < 0) {
			return false;
		}

		TaskInterfaces$ITaskResultListener listener = (TaskInterfaces$ITaskResultListener)getOwner();
		// The entry is removed before the owner is called, so re-entrant delivery passes cannot
		// hand it over twice; with a null owner it is dropped and still counts as done.
		this.pendingCompletedTasks.remove(ind);
		if (listener != null) {
			listener.onTaskCompleted(pendingTask.getId(), pendingTask.getResult(), pendingTask.getBundle());
		}
		return true;
	}

	/**
	 * Count is executor cancellations plus queued new and completed entries, for example 2
	 * running, 1 queued and 3 completed give 6; dropped progress events are not counted.
	 */
	private int cancelAllTasks(boolean immediately) {
		int sum = getExecutor().cancelTasksByResultHandler(TaskHandler.this, immediately) + pendingPausedNewTasks.size();
		pendingPausedNewTasks.clear();
		pendingProgressTasks.clear();
		sum += pendingCompletedTasks.size();
		pendingCompletedTasks.clear();
		return sum;
	}

	///////////////////////////////////////////////// POMOCNE TRIDY PRO USCHOVANI BEHEM PAUSED STAVU *****
	private static class ProgressTask {
		private final String id;
		private final TaskInterfaces$ITaskParam param;
		private final Bundle bundle;
		private final int progress;
		private final String progressState;

		public ProgressTask(String id, TaskInterfaces$ITaskParam param, Bundle bundle, int progress, String progressState) {
			this.id = id;
			this.param = param;
			this.bundle = bundle;
			this.progress = progress;
			this.progressState = progressState;
		}

		public String getId() {
			return id;
		}

		public TaskInterfaces$ITaskParam getParam() {
			return param;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public int getProgress() {
			return progress;
		}

		public String getProgressState() {
			return progressState;
		}
	}

	/**
	 * Stands in as a task for queued entries, whether waiting to start or already completed; it
	 * reports a skip count of 0, is never canceled, and records its creation time from the
	 * elapsed-realtime clock.
	 */
	protected static class PendingTask implements TaskInterfaces$ITask, TaskInterfaces$ITaskResultListener, TaskInterfaces$ITaskProgressListener {
		private final TaskHandler taskHandler;
		private final String id;
		private final TaskInterfaces$ITaskParam param;
		private final Bundle bundle;
		private final boolean canCacheReferenceToParamResult;
		private final TaskInterfaces$ITaskResult result;
		private final long timeStamp;
		private long startTime;
		private HashMap processObjects;

		public PendingTask(TaskHandler taskHandler, String id, TaskInterfaces$ITaskParam param, Bundle bundle, boolean canCacheReferenceToParamResult, TaskInterfaces$ITaskResult result) {
			this.taskHandler = taskHandler;
			this.id = id;
			this.param = param;
			this.bundle = bundle;
			this.canCacheReferenceToParamResult = canCacheReferenceToParamResult;
			this.result = result;
			this.timeStamp = SystemClock.elapsedRealtime();
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public TaskInterfaces$ITaskParam getParam() {
			return param;
		}

		public Bundle getBundle() {
			return bundle;
		}

		@Override
		public synchronized Object putProcessObj(String key, Object value) {
			// The map is created on first put; synchronization keeps it consistent if several
			// threads share the entry.
			if (processObjects == null)
				processObjects = new HashMap();
			return processObjects.put(key, value);
		}

		@Override
		public synchronized Object getProcessObj(String key) {
			return processObjects == null ? null : processObjects.get(key);
		}

		public TaskInterfaces$ITaskResult getResult() {
			return result;
		}

		@Override
		public int getSkipCount() {
			return 0;
		}

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public synchronized long getStartTime() {
			return startTime;
		}

		@Override
		public synchronized void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		@Override
		public boolean canCacheReferenceToParamResult() {
			return canCacheReferenceToParamResult;
		}

		@Override
		public void onTaskProgress(int step, String progressMsg) {
			// Fills in this entry's own id, parameter and bundle, then forwards to the handler
			// through the full overload.
			onTaskProgress(id, param, bundle, step, progressMsg);
		}

		@Override
		public void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult result, Bundle bundle) {
			taskHandler.onTaskCompleted(taskId, result, bundle);
		}

		@Override
		public void onTaskProgress(String taskId, TaskInterfaces$ITaskParam taskParam, Bundle bundle, int step, String msg) {
			taskHandler.onTaskProgress(taskId, taskParam, bundle, step, msg);
		}
	}
}

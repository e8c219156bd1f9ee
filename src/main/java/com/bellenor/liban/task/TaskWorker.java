/*
 * Adapts callback-driven tasks to WorkManager's future-based ListenableWorker. startWork keeps the
 * future's completer, lets the subclass start tasks through executeTask in onStartWorkExt, and
 * raises the worker's own lifecycle to RESUMED. Each task result goes through onTaskCompleted to
 * onTaskCompletedExt. finishWork records a single result, cancels tasks and posts message 1 to the
 * main thread. That message winds the lifecycle down to DESTROYED, calls onFinishWorkExt and
 * completes the future; an exception anywhere on this path fails the future instead.
 */
package com.bellenor.liban.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class TaskWorker extends ListenableWorker implements CommonClasses$ILifecycleOwnerExt, TaskInterfaces$ITaskResultListener {
    /**
     * Set in startWork before onStartWorkExt runs, so a finishWork called from there can still
     * complete the future; it stays null if finishWork runs before startWork.
     */
    private CallbackToFutureAdapter.Completer<Result> completer;
    private final Handler handlerUi = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(@NonNull Message msg) {
            try {
                logEvent("handleMessage: " + msg.what);
                switch (msg.what) {
                    // Message 1 is sent only by finishWork, after result has been set.
                    case 1:
                        // cancel all tasks (synchronously)
                        taskHandler.cancelAllTasks();

                        // A null result means the message did not come from finishWork, and the
                        // exception is routed to the future by the catch below.
                        if (result == null) throw new IllegalStateException();

                        // Steps down from RESUMED one state at a time, so observers see the
                        // lifecycle wind down before onFinishWorkExt runs.
                        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

                        onFinishWorkExt();

                        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);

                        // Without a completer, nothing holds the future, so the result is only
                        // kept in the field.
                        if (completer != null) {
                            logEvent("setting result to completer");
                            completer.set(result);
                        }
                        break;
                    default:
                        throw new Exceptions$NotImplementedException();
                }
            } catch (Exception e) {
                LogUtils.e(tag, "handleMessage thrown an exception", e);
                if (completer != null) completer.setException(e);
            }
        }
    };

    // Static stuff start
    protected static void enqueueWork(Class tWorkerClass) {
        LogUtils.d(tWorkerClass.getSimpleName(), "enqueueWork");
        // The work runs only while a network connection is available.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(tWorkerClass)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // The unique name is the class name plus ":Default", for example
        // "com.x.SyncWorker:Default". With REPLACE, enqueuing again replaces the pending or
        // running instance, which then reaches onStopped.
        WorkManager.getInstance(GlobalContextLib.get().getAndroidContext())
                .beginUniqueWork(tWorkerClass.getName() + ":Default", ExistingWorkPolicy.REPLACE, workRequest)
                .enqueue();
    }
    // Static stuff end

    private final String tag;
    private final TaskHandler taskHandler;
    private final LifecycleRegistry lifecycleRegistry;
    /**
     * Null until finishWork is called; the first non-null value is final and marks the worker as
     * finishing.
     */
    private Result result = null;

    public TaskWorker(Context context, WorkerParameters workerParams) {
        super(context.getApplicationContext(), workerParams);
        // tag must be set before the first logEvent, which passes it to LogUtils.
        tag = getClass().getSimpleName();
        lifecycleRegistry = new LifecycleRegistry(this);
        logEvent("constructor");
        taskHandler = new TaskHandler(this);
    }

    @Override public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() {
        return null;
    }

    @Override public final ListenableFuture<Result> startWork() {
        logEvent("startWork begin");
        try {
            return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
                // A subclass must start at least one task or call finishWork inside
                // onStartWorkExt, otherwise the check below throws.
                @Override public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer_) {
                    logEvent(" CallbackToFutureAdapter.getFuture");
                    completer = completer_;
                    onStartWorkExt();
                    boolean areTasksRunning = taskHandler.containsAnyTask();
                    if (areTasksRunning || result != null) {
                        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
                        // This string is only the debug label that CallbackToFutureAdapter
                        // attaches to the future.
                        return tag + ".feature";
                    } else {
                        throw new IllegalStateException("Invalid state - no task running and no result set (1)");
                    }
                }
            });
        } finally {
            logEvent("startWork end");
        }
    }

    @Override public final void onStopped() {
        logEvent("onStopped");
        super.onStopped();

        // Stopped from outside, for example by REPLACE or lost constraints, before any result was
        // set: the worker ends as a failure, and the same teardown runs as in a normal finish.
        if (result == null) {
            // work stopped from outside -> result is null
            finishWork(Result.failure());
        }
    }

    @Override public final void onTaskCompleted(String taskId, TaskInterfaces$ITaskResult taskResult, Bundle taskExtras) {
        // this is called when receiving the result from a task
        logEvent("onTaskCompleted, id: " + taskId + ", result: " + taskResult.getError().getMsg(GlobalContextLib.get()));
        try {
            onTaskCompletedExt(taskId, taskResult, taskExtras);
            boolean areTasksRunning = taskHandler.containsAnyTask();
            // After each result, the subclass must either still have a task running or have called
            // finishWork; otherwise the future fails.
            if (!areTasksRunning && result == null) {
                throw new IllegalStateException("Invalid state - no task running and no result set (2)");
            }
        } catch (Exception e) {
            LogUtils.e(tag, "onTaskCompleted (id: " + taskId + ") thrown an exception", e);
            if (completer != null) completer.setException(e);
        }
    }

    protected void executeTask(String taskId, TaskInterfaces$ITaskParam param, Bundle taskExtras, boolean showProgressDialog) {
        // starts a task via the task handler
        logEvent("executeTask, id: " + taskId);
        taskHandler.executeTask(taskId, param, taskExtras, showProgressDialog);
    }

    protected abstract void onStartWorkExt();

    protected abstract void onTaskCompletedExt(String taskId, TaskInterfaces$ITaskResult taskResult, Bundle taskExtras);


    protected void onFinishWorkExt() {
        logEvent("onFinishWorkExt");
    }


    /**
     * Only the first call counts. Later calls are logged and ignored, so a failure from onStopped
     * cannot overwrite a result that was already set.
     */
    protected void finishWork(Result result_) {
        // finishes the worker; any running tasks are canceled
        try {
            logEvent("finishWork, result param: " + result_.getClass().getName());
            if (result != null) {
                // finishWork was already called
                LogUtils.e(tag, "Called finishWork more than once for a single TaskWorker! Ignoring it...");
                return;
            }

            result = result_;
            // Cancelling here, before the message is posted, stops task callbacks from arriving
            // while the teardown waits on the main thread.
            taskHandler.cancelAllTasks(); // synchronously to prevent task callbacks
            handlerUi.sendEmptyMessage(1);
        } catch (Exception e) {
            LogUtils.e(tag, "finishWork thrown an exception", e);
            if (completer != null) completer.setException(e);
        }
    }

    private void logEvent(String tag_) {
        // Every log line also shows the current result class and whether a completer is attached.
        LogUtils.d(tag, tag_ + ", result: " + (result != null ? result.getClass().getName() : "null") +", completer " + (completer == null ? "is null!!!" : "is not null"));
    }

}

/*
 * Runs one download per identifier as WorkManager work and records its status in a process-wide
 * map that DownloadCgManager reads when syncing. enqueueDownload serializes the info into input
 * data, onStartWorkExt restores it and starts the download task, and progress and completion
 * callbacks write statuses. Each status write triggers a manager sync, so the published state
 * follows the map.
 */
package com.bellenor.cd.app.download;

import android.content.Context;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgInfo;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgProgress;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;
import com.bellenor.liban.task.TaskInterfaces$ITaskProgressListener;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.ws.WsBase$WsFileParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadWorker extends TaskWorker implements TaskInterfaces$ITaskProgressListener {
    /**
     * Shared by all workers and the manager, keyed by identifier, one entry each. Access is
     * guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, DownloadCgClasses$DownloadCgProgress> workerStatuses = new HashMap<>();
    private static final String TASK_DOWNLOAD = "TASK_DOWNLOAD";

    private DownloadCgClasses$DownloadCgInfo info;
    private boolean isAutoUpdate;

    /**
     * Work is unique per identifier, so at most one download per identifier is queued.
     */
    static void enqueueDownload(WorkManager workManager, DownloadCgClasses$DownloadCgInfo info, boolean isAutoUpdate) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setInputData(new Data.Builder()
                        .putByteArray("info", ApiBase$ApiParcelable.saveToByteArray(info))
                        .build());
        builder.addTag("DownloadWorker:Common");
        if (isAutoUpdate) {
            builder.addTag("DownloadWorker:AutoUpdate");
            Constraints.Builder constraints = new Constraints.Builder();
            // mobile data is allowed only in auto updates mode 2, and only for AC data or "vlakc"
            if (GlobalContext.get().getSharedPrefDb().getAutoUpdatesMode() != 2) {
                // Outside mode 2, auto updates wait for an unmetered network.
                constraints.setRequiredNetworkType(NetworkType.UNMETERED);
            } else {
                // In mode 2, any connection is allowed only for AC data or the one identifier
                // named here. Everything else still needs unmetered.
                constraints.setRequiredNetworkType(info.key.isAcData || "vlakc".equals(info.key.ident)
                        ? NetworkType.CONNECTED
                        : NetworkType.UNMETERED);
            }
            builder.setConstraints(constraints.build());
            // Failed auto-update attempts retry with exponential backoff starting at 15 minutes.
            builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES);
        } else {
            // Regular downloads get status 0 at once, so the state shows them before the worker
            // starts. Auto updates get a status only when their worker runs.
            updateWorkerStatus(info, 0, 0, isAutoUpdate, null);
        }
        // KEEP leaves an existing auto-update run for the identifier alone, while REPLACE lets a
        // regular request supersede whatever is queued.
        workManager.enqueueUniqueWork(getUniqueWorkName(info.key.ident),
                isAutoUpdate ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE,
                builder.build());
    }

    static void cancelWork(WorkManager workManager, String ident) {
        workManager.cancelUniqueWork(getUniqueWorkName(ident));
    }

    static void cancelAllAutoUpdateWorks(WorkManager workManager) {
        workManager.cancelAllWorkByTag("DownloadWorker:AutoUpdate");
    }

    /**
     * Returns a copy, so callers can iterate it while workers keep writing.
     */
    static ArrayList<DownloadCgClasses$DownloadCgProgress> getWorkerStatuses() {
        synchronized (workerStatuses) {
            return new ArrayList<>(workerStatuses.values());
        }
    }

    /**
     * Called once every download has finished, so finished downloads do not show up in later
     * states.
     */
    static void removeFinishedWorkerStatuses() {
        synchronized (workerStatuses) {
            for (Iterator<Map.Entry<String, DownloadCgClasses$DownloadCgProgress>> it = workerStatuses.entrySet().iterator(); it.hasNext(); ) {
                if (it.next().getValue().isFinished()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Cancelling and enqueueing both go through this name, so the identifier alone addresses the
     * work.
     */
    private static String getUniqueWorkName(String ident) {
        return "DownloadWorker:ident:" + ident;
    }

    public DownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected void onStartWorkExt() {
        // The tag decides auto-update mode here, because only the info travels in the input data.
        this.info = ApiBase$ApiParcelable.loadFromByteArray(getInputData().getByteArray("info")).readObject(DownloadCgClasses$DownloadCgInfo.CREATOR);
        this.isAutoUpdate = getTags().contains("DownloadWorker:AutoUpdate");
        updateWorkerStatus(0,0, null);
        executeTask(TASK_DOWNLOAD, new DownloadCgParam(info), null, false);
    }

    @Override
    public void onTaskProgress(String taskName, TaskInterfaces$ITaskParam taskParam, Bundle dataToRetain, int progressPerMyriad, String progressState) {
        if (taskName.equals(TASK_DOWNLOAD)) {
            if (DownloadCgParam.PROGRESS_STATE_MOVING_TO_FINAL_DIR.equals(progressState)) {
                // Moving to the final directory is reported as status 4 with the full size as
                // bytes.
                updateWorkerStatus(4, info.fileSize, null);
            } else {
                // Example: 2500 per myriad of a 40,000,000-byte file gives 10,000,000 bytes. The
                // long cast avoids overflowing the intermediate 100,000,000,000.
                int bytesDownloaded = (int)(progressPerMyriad * (long)info.fileSize / 10000);
                updateWorkerStatus(1, bytesDownloaded, null);
            }
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    protected void onTaskCompletedExt(String taskName, TaskInterfaces$ITaskResult taskResult, Bundle taskState) {
        if (taskName.equals(TASK_DOWNLOAD)) {
            Result retResult;
            // On success, status 6 with the full size.
            if (taskResult.isValidResult()) {
                retResult = Result.success();
                GlobalContext.get().getUpdateDb().removePendingUpdateIdent(info.key.ident);
                if (!info.key.isAcData) {
                    GlobalContext.get().getUpdateDb().setCanUseOfflineForOthersThanAc(true);
                }
                updateWorkerStatus(6, info.fileSize, null);
            } else {
                // Failed auto updates retry while the run attempt count is at most 3. Failed
                // regular downloads fail at once.
                retResult = getTags().contains("DownloadWorker:AutoUpdate") && getRunAttemptCount() <= 3 ? Result.retry() : Result.failure();
                synchronized (workerStatuses) {
                    DownloadCgClasses$DownloadCgProgress curStatus = workerStatuses.get(info.key.ident);
                    // A failure after status 4 happened during the move and becomes status 5.
                    // Otherwise it is status 3, keeping the bytes reached so far.
                    if (curStatus != null && curStatus.status == 4) {
                        updateWorkerStatus(5, info.fileSize, taskResult.getError());
                    } else {
                        updateWorkerStatus(3, curStatus != null ? curStatus.bytesDownloaded : 0, taskResult.getError());
                    }
                }

            }
            finishWork(retResult);
        } else {
            throw new Exceptions$NotImplementedException();
        }
    }

    @Override
    protected void onFinishWorkExt() {
        super.onFinishWorkExt();
        DownloadCgClasses$DownloadCgProgress currentStatus = workerStatuses.get(info.key.ident);
        if (currentStatus == null || currentStatus.isFinished()) return;

        synchronized (workerStatuses) {
            // do not show aborted downloads
            workerStatuses.remove(info.key.ident);
        }
        GlobalContext.get().getDownloadCgManager().requestSyncState(null);
    }

    private void updateWorkerStatus(int status, int bytesDownloaded, TaskErrors$ITaskError taskError) {
        updateWorkerStatus(info, status, bytesDownloaded, isAutoUpdate, taskError);
    }

    /**
     * Every status change replaces the whole entry and asks the manager to sync, passing the error
     * along to be published.
     */
    private static void updateWorkerStatus(DownloadCgClasses$DownloadCgInfo info, int status, int bytesDownloaded, boolean isAutoUpdate, TaskErrors$ITaskError taskError) {
        synchronized (workerStatuses) {
            workerStatuses.put(info.key.ident, new DownloadCgClasses$DownloadCgProgress(info, status, bytesDownloaded, isAutoUpdate));
        }
        GlobalContext.get().getDownloadCgManager().requestSyncState(taskError);
    }

    private static class DownloadCgParam extends TaskCommon$TaskParam implements TaskInterfaces$ITaskParam {
        final DownloadCgClasses$DownloadCgInfo info;

        private final static String PROGRESS_STATE_MOVING_TO_FINAL_DIR = "PROGRESS_STATE_MOVING_TO_FINAL_DIR";

        DownloadCgParam(DownloadCgClasses$DownloadCgInfo info) {
            this.info = info;
        }

        @Override
        public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context) {
            return new TaskCommon$TaskExecutionSettings(DownloadCgParam.class.getSimpleName(), false);
        }

        @Override
        public TaskInterfaces$ITaskResult createResultUncached(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) {
            GlobalContext contextImpl = (GlobalContext) context;

            String tempFilePath = contextImpl.getEngine().getCgTempFilePath(info.key.ident);
            // Downloads to the temp path first. The file is moved to the final directory only
            // after a valid result.
            TaskInterfaces$ITaskResult resWsFile = new WsBase$WsFileParam(info.downloadLink, tempFilePath, getExecutionSettings(context), false, true).createResult(context, task);

            if (resWsFile != null && resWsFile.isValidResult()) {
                // The progress state, not the -2 value, is what onTaskProgress uses to set status
                // 4.
                task.onTaskProgress(-2, PROGRESS_STATE_MOVING_TO_FINAL_DIR);
                contextImpl.getEngine().moveCgTempFileToCgDir(DownloadCgParam.class.getSimpleName(), task.getId(),
                        tempFilePath, info.key.ident, true);
                return new TaskCommon$TaskResult(this, resWsFile.getError());
            } else if (resWsFile != null) {
                return new TaskCommon$TaskResult(this, resWsFile.getError());
            } else {
                // A null result becomes an unknown error, so completion always receives a result
                // carrying an error.
                return new TaskCommon$TaskResult(this, TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null,
                        "resWsFile == null")));
            }
        }

        @Override
        public TaskInterfaces$ITaskResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError taskError) {
            // Errors raised by the task framework are wrapped unchanged, without a file.
            return new TaskCommon$TaskResult(this, taskError);
        }
    }

}

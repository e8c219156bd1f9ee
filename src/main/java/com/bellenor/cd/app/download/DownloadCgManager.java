/*
 * Keeps one observable download state in step with the per-identifier statuses that DownloadWorker
 * writes into its shared static map. addDownloads and removeDownloadsByKeys first refresh the
 * state, then enqueue or cancel unique work through WorkManager, then refresh again with
 * publishing forced. Workers call requestSyncState after each status change. syncState rebuilds
 * the download list from the worker statuses and publishes a new state only when something
 * differs. It may follow that with a second state that resets completion or clears one-off errors.
 */
package com.bellenor.cd.app.download;

import androidx.lifecycle.LifecycleOwner;
import androidx.work.WorkManager;

import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgInfo;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgKey;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgProgress;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgState;
import com.bellenor.liban.base.EventObservable;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadCgManager {
    private static final String TAG = DownloadCgManager.class.getSimpleName();

    private final GlobalContext gct;
    /**
     * Single channel for download states; getDownloadCgState reads its last published value, so
     * that value is the state every later comparison starts from.
     */
    private final EventObservable<DownloadCgClasses$DownloadCgState> stateObservable = new EventObservable<>(true);
    private final WorkManager workManager;

    public DownloadCgManager(GlobalContext gct) {
        this.gct = gct;
        this.workManager = WorkManager.getInstance(gct.getAndroidContext());
    }

    /**
     * Falls back to DEFAULT until a state has been published, so callers never get null.
     */
    public DownloadCgClasses$DownloadCgState getDownloadCgState() {
        DownloadCgClasses$DownloadCgState lastState = stateObservable.getLastPublishedDataIfKeptImmediate();
        return lastState == null ? DownloadCgClasses$DownloadCgState.DEFAULT : lastState;
    }

    public void observeDownloadCgState(LifecycleOwner lifecycleOwner, EventObservable.EventObserver<DownloadCgClasses$DownloadCgState> observer) {
        LogUtils.d(TAG, "observeDownloadCgState()");
        stateObservable.observe(lifecycleOwner, observer);
    }

    /**
     * Requests are ignored when the collection is empty, or when they are auto updates and the
     * stored mode is 0. Identifiers that already have an unfinished download are not enqueued
     * twice.
     */
    public void addDownloads(Collection<DownloadCgClasses$DownloadCgInfo> infos, boolean isAutoUpdate) {
        LogUtils.d(TAG, "addRegularDownloads()");
        int curAutoUpdatesMode = gct.getSharedPrefDb().getAutoUpdatesMode();

        // auto updates are skipped when the auto updates mode is 0
        if (infos.size() == 0 || (isAutoUpdate && curAutoUpdatesMode == 0)) return;

        // Refreshes the published state first, so the loop below sees current worker statuses
        // rather than a stale list.
        syncState(null, false, false);

        Set<DownloadCgClasses$DownloadCgKey> infosKeys = new HashSet<>();
        for (DownloadCgClasses$DownloadCgInfo info : infos) {
            infosKeys.add(info.key);
        }

        ArrayList<DownloadCgClasses$DownloadCgProgress> newOrUnfinishedDownloads = new ArrayList<>();
        Set<DownloadCgClasses$DownloadCgKey> keysInList = new HashSet<>();

        // A finished entry does not go into keysInList, so a new request for the same key is
        // enqueued again.
        for (DownloadCgClasses$DownloadCgProgress progress : getDownloadCgState().downloads) {
            if (progress.isFinished()) {
                newOrUnfinishedDownloads.add(progress);
            } else {
                // Example: a regular request for key K while an auto update for K still has status
                // 0 cancels that work; K stays out of keysInList, so K is enqueued below as a
                // regular download, which replaces any existing work.
                if (!isAutoUpdate && progress.isAutoUpdate && progress.status == 0 && infosKeys.contains(progress.info.key)) {
                    // pending auto update downloads of requested keys are canceled and enqueued again below
                    DownloadWorker.cancelWork(workManager, progress.info.key.ident);
                } else {
                    newOrUnfinishedDownloads.add(progress);
                    keysInList.add(progress.info.key);
                }
            }
        }

        boolean mustUpdate = false;

        // Adding each key to keysInList also keeps duplicate keys within infos from being enqueued
        // twice.
        for (DownloadCgClasses$DownloadCgInfo info : infos) {
            if (!keysInList.contains(info.key)) {
                keysInList.add(info.key);
                String tempFilePath = gct.getEngine().getCgTempFilePath(info.key.ident);

                File tempFile = new File(tempFilePath);
                // The download writes to this same temp path, so a leftover file from an earlier
                // attempt is removed before starting.
                if (tempFile.exists()) {
                    if (!tempFile.delete())
                        LogUtils.d(TAG, "addDownloads: deleting temp file did not succeed: " + tempFilePath);
                }

                LogUtils.d(TAG, "AddDownloadsTaskParam.execute(): before DownloadManager.Request: uri: " + info.downloadLink
                        + ", tempFilePath: " + tempFilePath);

                DownloadWorker.enqueueDownload(workManager, info, isAutoUpdate);
                newOrUnfinishedDownloads.add(new DownloadCgClasses$DownloadCgProgress(info, 0, 0, isAutoUpdate));
                mustUpdate = true;
            }
        }

        // Forcing the reset clears the parent state, because the list has gained entries.
        if (mustUpdate) syncState(null, true, false);
    }

    /**
     * Cancels unfinished downloads whose key is in keys. Finished entries are left untouched.
     */
    public void removeDownloadsByKeys(Set<DownloadCgClasses$DownloadCgKey> keys) {
        LogUtils.d(TAG, "removeDownloadsByKeys()");

        boolean mustUpdate = false;

        syncState(null, false, false);

        for (DownloadCgClasses$DownloadCgProgress progress : getDownloadCgState().downloads) {
            if (!progress.isFinished()) { // only unfinished downloads are canceled
                if (keys.contains(progress.info.key)) {
                    DownloadWorker.cancelWork(workManager, progress.info.key.ident);
                    mustUpdate = true;
                }
            }
        }

        // Publishes only if something was cancelled, with the parent cleared and the reload flag
        // set.
        if (mustUpdate) syncState(null, true, true);
    }

    /**
     * Cancels all auto-update work by tag regardless of state, then always publishes with the
     * parent cleared and the reload flag set.
     */
    public void removeAllAutoUpdateDownloads() {
        LogUtils.d(TAG, "removeAllAutoUpdateDownloads()");
        DownloadWorker.cancelAllAutoUpdateWorks(workManager);
        syncState(null, true, true);
    }

    public void requestSyncState(TaskErrors$ITaskError error) {
        LogUtils.d(TAG, "requestSyncState()");
        syncState(error, false, false);
    }

    /**
     * Builds the new state from worker statuses, not from the previous state. A non-ok error, a
     * forced reset or a reload request alone is enough to publish.
     */
    private void syncState(TaskErrors$ITaskError error, boolean forceResetParent, boolean reloadTts) {
        LogUtils.d(TAG, "DownloadCgManagerTaskParam.syncState()");

        DownloadCgClasses$DownloadCgState curDownloadCgState = getDownloadCgState();
        HashMap<String, DownloadCgClasses$DownloadCgProgress> progressMap = new HashMap<>();
        ArrayList<TaskErrors$ITaskError> errors = new ArrayList<>();

        if (error != null && !error.isOk()) {
            errors.add(error);
        }

        boolean differencesFound = false;
        boolean listDifferencesFound = false;

        // Differences are checked only for identifiers already in the current state. New or
        // vanished identifiers are caught by the count check below.
        for (DownloadCgClasses$DownloadCgProgress status : DownloadWorker.getWorkerStatuses()) {
            progressMap.put(status.info.key.ident, status);

            DownloadCgClasses$DownloadCgProgress curProgress = curDownloadCgState.getDownloadByIdent(status.info.key.ident);
            if (curProgress != null) {
                if (curProgress.status != status.status || curProgress.bytesDownloaded != status.bytesDownloaded) {
                    differencesFound = true;
                    if (curProgress.status != status.status || curProgress.isValidProgress() != status.isValidProgress()) {
                        listDifferencesFound = true;
                    }
                }
            }
        }

        // Example: the current state shows 2 downloads and the workers report 3, so both flags are
        // set and the parent is dropped.
        if (curDownloadCgState.downloads.size() != progressMap.size()) {
            differencesFound = listDifferencesFound = true;
        }

        if (forceResetParent || reloadTts || differencesFound || errors.size() > 0) {
            LogUtils.d(TAG, "DownloadCgManagerTaskParam.syncState(): must update state");
            ImmutableList<DownloadCgClasses$DownloadCgProgress> downloads = ImmutableList.copyOf(progressMap.values());
            // The parent is kept only when the list changed in bytes alone, such as a running
            // download advancing, and no reset was forced.
            DownloadCgClasses$DownloadCgState parent = forceResetParent || listDifferencesFound ? null : curDownloadCgState.parentState;
            DownloadCgClasses$DownloadCgState newState = new DownloadCgClasses$DownloadCgState(
                    downloads, reloadTts, ImmutableList.copyOf(errors), parent);

            DownloadCgClasses$DownloadCgState afterEventState = null;

            // When every download has finished, finished statuses are purged from the worker map.
            // The completion state, cloned with true when its reload flag was false, is followed
            // by DEFAULT, so the next sync starts from an empty list.
            if (newState.downloads.size() > 0 && !newState.hasAnyUnfinishedDownloads()) {
                // all downloads finished
                DownloadWorker.removeFinishedWorkerStatuses();

                if (newState.reloadTts == false) {
                    newState = newState.clone(true, newState.errors);
                }

                afterEventState = DownloadCgClasses$DownloadCgState.DEFAULT;
            } else if (newState.reloadTts || newState.errors.size() > 0) {
                // Reload flags and errors are published once, then a clone without them follows,
                // so later readers of the last state do not see them again.
                afterEventState = newState.clone(false, ImmutableList.of());
            }

            stateObservable.publishEvent(newState);
            if (afterEventState != null) stateObservable.publishEvent(afterEventState);
        }

        LogUtils.d(TAG, "syncState end");
    }
}

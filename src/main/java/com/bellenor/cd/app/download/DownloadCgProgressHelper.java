/*
 * Chooses a progress tracker: a shared no-op instance when there is no download info, otherwise a
 * new tracker bound to that one download.
 */
package com.bellenor.cd.app.download;

import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgInfo;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgState;

public abstract class DownloadCgProgressHelper {

    public abstract int getTotalSizeDownloading();

    public abstract boolean isPending();

    public abstract boolean isFinishingDownload();

    public abstract int getDownloadProgress();

    public abstract boolean setupDownloadState(DownloadCgClasses$DownloadCgState downloadCgState);

    public abstract boolean refreshDownloadProgress(DownloadCgClasses$DownloadCgState downloadCgState);

    /**
     * Each non-null info gets its own tracker instance, because the tracker holds mutable
     * progress.
     */
    public static DownloadCgProgressHelper of(DownloadCgClasses$DownloadCgInfo downloadCgInfo) {
        if (downloadCgInfo == null) {
            return DownloadCgProgressHelperEmpty.INSTANCE;
        } else {
            return new DownloadCgProgressHelperSingle(downloadCgInfo);
        }
    }

    public static DownloadCgProgressHelper of() {
        return DownloadCgProgressHelperEmpty.INSTANCE;
    }
}

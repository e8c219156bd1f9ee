package com.bellenor.cd.app.download;

import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgState;

class DownloadCgProgressHelperEmpty extends DownloadCgProgressHelper {

    /**
     * One shared instance is safe to reuse because it holds no fields.
     */
    public final static DownloadCgProgressHelperEmpty INSTANCE = new DownloadCgProgressHelperEmpty();

    private DownloadCgProgressHelperEmpty() {}

    @Override
    public int getTotalSizeDownloading() {
        return 0;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isFinishingDownload() {
        return false;
    }

    @Override
    public int getDownloadProgress() {
        // -1 matches the value the single-download tracker returns before it has found its
        // progress.
        return -1;
    }

    @Override
    public boolean setupDownloadState(DownloadCgClasses$DownloadCgState downloadCgState) {
        return false;
    }

    @Override
    public boolean refreshDownloadProgress(DownloadCgClasses$DownloadCgState downloadCgState) {
        return false;
    }
}

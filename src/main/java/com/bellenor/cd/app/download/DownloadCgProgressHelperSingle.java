/*
 * Tracks the progress of one download, matched by identifier inside the published states.
 * setupDownloadState must find the entry first. Until then, every query returns its idle value and
 * refreshDownloadProgress returns false.
 */
package com.bellenor.cd.app.download;

import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgInfo;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgProgress;
import com.bellenor.cd.app.download.DownloadCgClasses$DownloadCgState;

class DownloadCgProgressHelperSingle extends DownloadCgProgressHelper {

    private final DownloadCgClasses$DownloadCgInfo info;
    /**
     * Stays null until setupDownloadState finds a usable entry.
     */
    private DownloadCgClasses$DownloadCgProgress myProgress;

    protected DownloadCgProgressHelperSingle(DownloadCgClasses$DownloadCgInfo info) {
        this.info = info;
    }

    @Override
    public int getTotalSizeDownloading() {
        return info.fileSize;
    }

    @Override
    public boolean isPending() {
        return myProgress != null && myProgress.status == 0;
    }

    @Override
    public boolean isFinishingDownload() {
        return myProgress != null && myProgress.status == 4;
    }

    @Override
    public int getDownloadProgress() {
        return myProgress != null ? myProgress.progress : -1;
    }

    /**
     * Searches from the end, so the last entry with this identifier wins. An entry whose progress
     * is -1 counts as unusable: the method returns false and myProgress stays null.
     */
    @Override
    public boolean setupDownloadState(DownloadCgClasses$DownloadCgState downloadCgState) {
        myProgress = null;
        for (int i = downloadCgState.downloads.size() - 1; i >= 0; i--) {
            DownloadCgClasses$DownloadCgProgress progress = downloadCgState.downloads.get(i);
            if (progress.info.key.ident.equals(this.info.key.ident)) {
                if (progress.progress == -1) return false;
                myProgress = progress;
                return true;
            }
        }
        return false;
    }

    /**
     * Once set up, the identifier must still be in the given state, otherwise the call throws.
     * Returns true only when the progress value changed, e.g. 40 to 55.
     */
    @Override
    public boolean refreshDownloadProgress(DownloadCgClasses$DownloadCgState downloadCgState) {
        if (myProgress == null) return false;

        DownloadCgClasses$DownloadCgProgress downloadByIdent = downloadCgState.getDownloadByIdent(myProgress.info.key.ident);
        if (downloadByIdent == null) throw new IllegalStateException();

        int oldValue = myProgress.progress;
        myProgress = downloadByIdent;
        return oldValue != myProgress.progress;
    }
}

package com.android.app.network.multi.down.core;

import com.android.app.network.multi.down.DownloadManager2;

/**
 * Callbacks for the downloads of one record type (getType()); DownTaskManager hands each event to
 * the decorate registered for the record's type. The base does nothing.
 */
public abstract class DownloadDecorate {

    /** A start was asked for a download that is already tracked. */
    public void whenDownLoadChanged(DownloadInfo src, DownloadInfo modified) {
    }

    public void whenDownLoadStart(DownloadInfo downloadInfo) {
    }

    public void whenDownLoadAdded(DownloadManager2 downloadManager2, DownloadInfo downloadInfo) {
    }

    public void notifyProgressChange(DownloadInfo downloadInfo, long currentProgress) {
    }

    public void whenDownLoadPause(DownloadInfo downloadInfo) {
    }

    public void whenDownLoadCompleted(DownloadInfo downloadInfo) {
    }

    protected abstract String getType();

    /** The record type this decorate handles, for the manager that registers it. */
    public final String typeName() {
        return getType();
    }
}

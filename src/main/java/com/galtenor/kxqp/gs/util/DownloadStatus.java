package com.galtenor.kxqp.gs.util;

/**
 * The outcome of ApkUpdateUtils.downloadForStatus: the download id, and whether a new download
 * was started (false when a verified file already present went to install).
 */
public class DownloadStatus {
    public final long downloadId;
    public final boolean started;

    public DownloadStatus(long downloadId, boolean started) {
        this.downloadId = downloadId;
        this.started = started;
    }
}

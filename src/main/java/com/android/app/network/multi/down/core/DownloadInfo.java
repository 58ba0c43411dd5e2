package com.android.app.network.multi.down.core;

/**
 * The download as the decorates see it: the same object DownloadManager2 runs, with its record
 * under the name "record".
 */
public class DownloadInfo extends com.android.app.network.multi.down.bean.DownloadInfo {
    public final DownloadRecord record;

    public DownloadInfo(DownloadRecord record) {
        super(record);
        this.record = record;
    }
}

package com.android.app.network.multi.down.model;

import com.android.app.network.multi.down.MultiDownloader;

/**
 * A download of the shared downloader, with its record under the name "data".
 */
public class DownloadInfo extends com.android.app.network.multi.down.core.DownloadInfo {
    public final com.android.app.network.multi.down.core.DownloadRecord data;

    public DownloadInfo(DownloadRecord record) {
        this(asCore(record));
    }

    private DownloadInfo(com.android.app.network.multi.down.core.DownloadRecord record) {
        super(record);
        this.data = record;
    }

    private static com.android.app.network.multi.down.core.DownloadRecord asCore(DownloadRecord record) {
        if (record instanceof com.android.app.network.multi.down.core.DownloadRecord) {
            return (com.android.app.network.multi.down.core.DownloadRecord) record;
        }
        com.android.app.network.multi.down.core.DownloadRecord core = new com.android.app.network.multi.down.core.DownloadRecord();
        core.url = record.url;
        core.savePath = record.savePath;
        core.packageName = record.packageName;
        core.extra = record.extra;
        core.resumable = record.resumable;
        core.startOffset = record.startOffset;
        return core;
    }

    /** Starts the download on the app's shared downloader; returns the file it writes. */
    public String start() {
        MultiDownloader.getDefault().start(this);
        return getResult();
    }

    /** The file the download ends in. */
    public String getResult() {
        return info.filePath;
    }
}

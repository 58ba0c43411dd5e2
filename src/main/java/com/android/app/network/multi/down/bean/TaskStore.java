package com.android.app.network.multi.down.bean;

import com.android.app.network.multi.down.DownloadManager2;

/**
 * Receives what happens to the downloads of a DownloadManager2.
 */
public interface TaskStore {
    void onStart(DownloadInfo info);

    /** A start was refused; exist is the tracked download with the same key, or null. */
    void onRejected(DownloadInfo info, DownloadInfo exist);

    void onProgress(DownloadInfo info, long downloaded);

    /** Called about once per update interval while data is written. */
    void persist(DownloadInfo info);

    void onComplete(DownloadInfo info);

    void onError(DownloadManager2 manager, DownloadInfo info);

    /** No download has a running task any more. */
    void onIdle();
}

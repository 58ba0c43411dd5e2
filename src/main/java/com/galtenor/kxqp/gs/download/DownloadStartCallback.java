package com.galtenor.kxqp.gs.download;

/**
 * Called when a download actually starts, with the app it downloads.
 */
public interface DownloadStartCallback<T> {
    void onDownloadStart(T info);
}

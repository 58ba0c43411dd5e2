package com.galtenor.kxqp.gs.download;

/**
 * Receives what a started download hands back to its screen, such as the third-party links to
 * offer instead of a direct download.
 */
public interface DownloadStateListener<T> {
    void onResult(T result);
}

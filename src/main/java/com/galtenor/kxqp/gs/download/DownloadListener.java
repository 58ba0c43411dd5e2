package com.galtenor.kxqp.gs.download;

/**
 * Told when the download state of an item changes (e.g. its download started).
 */
public interface DownloadListener<T> {
    void onChange(T item);
}

package com.galtenor.kxqp.gs.download;

/**
 * Gets the third-party download links of an app that has no direct download.
 */
public interface ThirdLinkCallback<T> extends DownloadStateListener<T> {
}

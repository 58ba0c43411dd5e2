package com.galtenor.kxqp.gs.download;

import io.reactivex.disposables.Disposable;

/**
 * Receives the subscription of a download started from a list row, so the screen can dispose
 * of it with its own.
 */
public interface DownloadDisposableCallback {
    void onDisposable(Disposable disposable);
}

package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;

import com.galtenor.kxqp.gs.download.DownloadManager2;

import io.reactivex.functions.Function;

/**
 * First step of a download started from a screen: the screen must still be open and the request
 * must name an app; otherwise the chain ends in its error consumer.
 */
public class DownloadPreCheckFunction implements Function<DownloadManager2, DownloadManager2> {
    private final Activity activity;

    public DownloadPreCheckFunction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public DownloadManager2 apply(DownloadManager2 request) throws Exception {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalStateException("download screen closed");
        }
        if (request.getAppInfo() == null) {
            throw new IllegalArgumentException("download request without app");
        }
        return request;
    }
}

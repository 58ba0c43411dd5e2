package com.galtenor.kxqp.gs.download;

import android.text.TextUtils;

import io.reactivex.functions.Predicate;

/**
 * Lets a new download through only for an app with a package name that is not downloaded yet
 * (status 0); a repeated tap on an app already on its way is dropped.
 */
public class DownloadFilterFunction implements Predicate<DownloadManager2> {
    @Override
    public boolean test(DownloadManager2 request) throws Exception {
        return request.getAppInfo() != null
                && !TextUtils.isEmpty(request.getAppInfo().getAppPackageName())
                && request.getAppInfo().getDownloadStatus() == 0;
    }
}

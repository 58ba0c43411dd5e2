package com.galtenor.kxqp.utils;

import android.content.Context;

import com.galtenor.kxqp.gs.util.ApkUpdateUtils;

/**
 * Starts the download of this app's update APK. The work is ApkUpdateUtils.download's: it reuses a
 * verified earlier download or enqueues a new one and records its id, which
 * ApkDownloadCompleteReceiver reads when the download completes.
 */
public class DownloadHelper {

    public static long startDownload(Context context, String url) {
        return ApkUpdateUtils.download(context, url);
    }
}

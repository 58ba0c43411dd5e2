package com.galtenor.kxqp.gs.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the app's own update apk through the system DownloadManager.
 */
public class ApkFileDownloadManager {
    private static volatile ApkFileDownloadManager instance;
    private final Context context;
    private final DownloadManager dm;

    private ApkFileDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static ApkFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkFileDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkFileDownloadManager(context);
                }
            }
        }
        return instance;
    }

    public DownloadManager getDm() {
        return dm;
    }

    /** Queues the apk into the app's external download folder and returns the download id. */
    public long startDownload(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = context.getPackageName() + ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        return dm.enqueue(request);
    }

    /** The DownloadManager status of the download, or -1 when it has no such download. */
    public int getDownloadStatus(long downloadId) {
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}

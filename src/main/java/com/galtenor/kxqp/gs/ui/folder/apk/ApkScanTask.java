package com.galtenor.kxqp.gs.ui.folder.apk;

import android.os.AsyncTask;

import java.io.File;

/**
 * Walks a directory tree for game packages (.apk, .xapk, .apks, .apkm) and reports each one on
 * the main thread as it is found.
 */
public class ApkScanTask extends AsyncTask<File, File, Void> {
    private static final int MAX_DEPTH = 6;

    public interface ScanCallback {
        void onApkFound(File file);

        void onScanFinished();
    }

    private final ScanCallback callback;

    public ApkScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(File... roots) {
        for (File root : roots) {
            scan(root, 0);
        }
        return null;
    }

    private void scan(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || isCancelled()) {
            return;
        }
        for (File file : files) {
            if (isCancelled()) {
                return;
            }
            String name = file.getName();
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH && !name.startsWith(".")) {
                    scan(file, depth + 1);
                }
            } else if (isPackage(name.toLowerCase()) && file.length() > 0) {
                publishProgress(file);
            }
        }
    }

    private static boolean isPackage(String name) {
        return name.endsWith(".apk") || name.endsWith(".xapk") || name.endsWith(".apks") || name.endsWith(".apkm");
    }

    @Override
    protected void onProgressUpdate(File... values) {
        for (File file : values) {
            callback.onApkFound(file);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onScanFinished();
    }
}

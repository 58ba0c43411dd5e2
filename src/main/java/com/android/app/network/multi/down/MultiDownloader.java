package com.android.app.network.multi.down;

import android.content.Context;
import android.util.Log;

import com.android.app.network.multi.down.bean.DownloadInfo;
import com.android.app.network.multi.down.bean.TaskStore;
import com.zero.support.core.AppContext;

/**
 * A download manager of its own (outside the download service), e.g. for free-install games and
 * video resources; getDefault() is the app's shared one.
 */
public class MultiDownloader extends DownloadManager2 {
    private static MultiDownloader sDefault;

    public MultiDownloader(Context context) {
        super(context, new LogStore());
    }

    public static synchronized MultiDownloader getDefault() {
        if (sDefault == null) {
            sDefault = new MultiDownloader(AppContext.getApplication());
        }
        return sDefault;
    }

    private static class LogStore implements TaskStore {
        @Override
        public void onStart(DownloadInfo info) {
            Log.d("MultiDownloader", "start " + info);
        }

        @Override
        public void onRejected(DownloadInfo info, DownloadInfo exist) {
            Log.d("MultiDownloader", "already running " + exist);
        }

        @Override
        public void onProgress(DownloadInfo info, long downloaded) {
        }

        @Override
        public void persist(DownloadInfo info) {
        }

        @Override
        public void onComplete(DownloadInfo info) {
            Log.d("MultiDownloader", "complete " + info.info.filePath);
        }

        @Override
        public void onError(DownloadManager2 manager, DownloadInfo info) {
            Log.e("MultiDownloader", "error " + info);
        }

        @Override
        public void onIdle() {
        }
    }
}

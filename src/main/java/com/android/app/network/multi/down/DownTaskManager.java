package com.android.app.network.multi.down;

import android.content.Intent;
import android.util.Log;

import com.android.app.network.multi.down.bean.DownloadInfo;
import com.android.app.network.multi.down.bean.TaskStore;
import com.android.app.network.multi.down.check.FileChecker;
import com.android.app.network.multi.down.core.DownloadDecorate;
import com.android.app.network.multi.down.core.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The DownService's download manager (and the binder its clients get). It hands each download
 * event to the decorate registered for the record's type, and keeps the service in the foreground
 * while anything downloads.
 */
public class DownTaskManager extends DownloadManager2 {
    private final DownService service;
    private final Map<String, DownloadDecorate> decorates = new HashMap<>();

    public DownTaskManager(DownService service) {
        this(service, new DecorateStore());
    }

    private DownTaskManager(DownService service, DecorateStore store) {
        super(service, store);
        this.service = service;
        store.manager = this;
    }

    public void setConfig(DownConfig config) {
        updateInterval = config.updateInterval;
        for (DownloadDecorate decorate : config.decorates) {
            decorates.put(decorate.typeName(), decorate);
        }
        for (FileChecker checker : config.checkers) {
            addChecker(checker.getName(), checker);
        }
    }

    /** Starts (or resumes) the download of a record. */
    public com.android.app.network.multi.down.core.DownloadInfo start(DownloadRecord record) {
        com.android.app.network.multi.down.core.DownloadInfo info = new com.android.app.network.multi.down.core.DownloadInfo(record);
        DownloadDecorate decorate = decorateOf(info);
        if (decorate != null) {
            decorate.whenDownLoadAdded(this, info);
        }
        start(info);
        return info;
    }

    /** Pauses the download with the key: its block tasks stop and its progress stays. */
    public void pause(String key) {
        DownloadInfo info = tasks.get(key);
        if (info == null) {
            return;
        }
        info.info.state = 2;
        for (DownloadManager2.DownloadTask task : new ArrayList<>(info.tasks.values())) {
            task.stop();
        }
        DownloadDecorate decorate = decorateOf(info);
        if (decorate != null) {
            decorate.whenDownLoadPause(core(info));
        }
    }

    /** Stops every download; called when the service ends. */
    public void release() {
        for (String key : new ArrayList<>(tasks.keySet())) {
            pause(key);
        }
    }

    DownloadDecorate decorateOf(DownloadInfo info) {
        return info == null || info.info.type == null ? null : decorates.get(info.info.type);
    }

    static com.android.app.network.multi.down.core.DownloadInfo core(DownloadInfo info) {
        return info instanceof com.android.app.network.multi.down.core.DownloadInfo
                ? (com.android.app.network.multi.down.core.DownloadInfo) info : null;
    }

    private void setForeground(boolean foreground) {
        String action = service.getPackageName() + (foreground ? "action.startForeground" : "action.stopForeground");
        try {
            service.startService(new Intent(service, service.getClass()).setAction(action));
        } catch (Exception e) {
            Log.e("DownTaskManager", "setForeground: " + e);
        }
    }

    private static class DecorateStore implements TaskStore {
        DownTaskManager manager;

        private DownloadDecorate decorate(DownloadInfo info) {
            return core(info) == null ? null : manager.decorateOf(info);
        }

        @Override
        public void onStart(DownloadInfo info) {
            manager.setForeground(true);
            DownloadDecorate d = decorate(info);
            if (d != null) {
                d.whenDownLoadStart(core(info));
            }
        }

        @Override
        public void onRejected(DownloadInfo info, DownloadInfo exist) {
            DownloadDecorate d = decorate(info);
            if (d != null) {
                d.whenDownLoadChanged(core(exist), core(info));
            }
        }

        @Override
        public void onProgress(DownloadInfo info, long downloaded) {
            DownloadDecorate d = decorate(info);
            if (d != null) {
                d.notifyProgressChange(core(info), downloaded);
            }
        }

        @Override
        public void persist(DownloadInfo info) {
        }

        @Override
        public void onComplete(DownloadInfo info) {
            DownloadDecorate d = decorate(info);
            if (d != null) {
                d.whenDownLoadCompleted(core(info));
            }
        }

        @Override
        public void onError(DownloadManager2 manager, DownloadInfo info) {
            Log.e("DownTaskManager", "onError: " + info);
        }

        @Override
        public void onIdle() {
            manager.setForeground(false);
        }
    }
}

package com.galtenor.kxqp.util;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest info of each app a list has shown, by package and space (package + "_" + uid),
 * so that it can be looked up again after the list has moved on.
 */
public class AppInfoRecorder {
    private static AppInfoRecorder instance;
    private final Map<String, GaltenorAppInfo> records = new HashMap<>();

    private AppInfoRecorder() {
    }

    public static synchronized AppInfoRecorder getInstance() {
        if (instance == null) {
            instance = new AppInfoRecorder();
        }
        return instance;
    }

    public synchronized void record(GaltenorAppInfo app) {
        if (app == null || app.getAppPackageName() == null) {
            return;
        }
        records.put(app.getAppPackageName() + "_" + app.getUid(), app);
    }
}

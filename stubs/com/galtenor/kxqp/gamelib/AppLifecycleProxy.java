/*
 * Stand-in for the host side of the virtual-space engine (the game library that runs installed
 * games inside the app), which is not available here. It keeps the per-package language maps,
 * redirect rules and pre-replace files in memory so that callers see what they stored, and runs
 * no virtual app: its activity manager reports no running task.
 */
package com.galtenor.kxqp.gamelib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLifecycleProxy {
    private static final AppLifecycleProxy INSTANCE = new AppLifecycleProxy();
    private static final VirtualActivityManager ACTIVITY_MANAGER = new VirtualActivityManager();

    private final Map<String, HashMap<String, String>> redirectRules = new HashMap<>();
    private final Map<String, HashMap<String, String>> languageMaps = new HashMap<>();
    private final Map<String, HashMap<String, String>> preReplaceFiles = new HashMap<>();
    private Application application;

    public static AppLifecycleProxy getInstance() {
        return INSTANCE;
    }

    public static VirtualActivityManager getActivityManager() {
        return ACTIVITY_MANAGER;
    }

    public void attachBaseContext(Application application, Context context) {
        this.application = application;
    }

    public void onCreate(Application application) {
        this.application = application;
    }

    /**
     * The application instance of the engine's proxied app; the stand-in proxies none.
     */
    public Application getApplicationProxy() {
        return null;
    }

    private static String key(int userId, String packageName) {
        return userId + ":" + packageName;
    }

    public synchronized int applyRedirectRules(int userId, String packageName, HashMap<String, String> rules) {
        HashMap<String, String> stored = redirectRules.get(key(userId, packageName));
        if (stored == null) {
            stored = new HashMap<>();
            redirectRules.put(key(userId, packageName), stored);
        }
        if (rules != null) {
            stored.putAll(rules);
        }
        return 0;
    }

    public synchronized HashMap<String, String> queryMap(int userId, String packageName) {
        HashMap<String, String> stored = redirectRules.get(key(userId, packageName));
        return stored == null ? new HashMap<>() : new HashMap<>(stored);
    }

    public synchronized int clearRecords(int userId, String packageName, HashMap<String, String> records) {
        if (records == null) {
            redirectRules.remove(key(userId, packageName));
        } else {
            HashMap<String, String> stored = redirectRules.get(key(userId, packageName));
            if (stored != null) {
                stored.keySet().removeAll(records.keySet());
            }
        }
        return 0;
    }

    public synchronized int updateLanguage(int userId, String packageName, HashMap<String, String> languageMap) {
        if (languageMap == null) {
            languageMaps.remove(key(userId, packageName));
        } else {
            languageMaps.put(key(userId, packageName), new HashMap<>(languageMap));
        }
        return 0;
    }

    public synchronized HashMap<String, String> getLanguageMap(int userId, String packageName) {
        HashMap<String, String> stored = languageMaps.get(key(userId, packageName));
        return stored == null ? null : new HashMap<>(stored);
    }

    public synchronized HashMap<String, String> getPreReplaceFiles(int userId, String libName) {
        HashMap<String, String> stored = preReplaceFiles.get(key(userId, libName));
        return stored == null ? null : new HashMap<>(stored);
    }

    public synchronized void setPreReplaceFiles(int userId, String libName, HashMap<String, String> files) {
        if (files == null) {
            preReplaceFiles.remove(key(userId, libName));
        } else {
            preReplaceFiles.put(key(userId, libName), new HashMap<>(files));
        }
    }

    /**
     * Activity manager of the virtual space; no virtual app runs in the stand-in.
     */
    public static class VirtualActivityManager {
        public List<ActivityManager.RunningTaskInfo> getRunningTasks(int userId, int maxNum) {
            return new ArrayList<>();
        }
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 加锁应用管理类，单例
 */
public class LockAppManager {


    private static LockAppManager instance;

    private LockAppManager() {
    }

    public static LockAppManager getInstance() {
        if (instance == null) {
            synchronized (LockAppManager.class) {
                if (instance == null) {
                    instance = new LockAppManager();
                }
            }
        }
        return instance;
    }


    /**
     * 从指定的加锁的应用集合中移除指定应用
     */
    public void removeLockedPackage(Context context, String remove) {
        // MODE_MULTI_PROCESS is used from API 11 on, so writes made by other processes are reread.
        // Below API 11 the plain private mode is used.
        SharedPreferences sp = context.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String lockApps = sp.getString("lock_app_package", "");
        // The list is stored comma-separated. An empty stored value splits into one empty element,
        // which never contains a non-empty name.
        String[] locks = lockApps.split(",");
        if (TextUtils.isEmpty(remove) || locks == null || locks.length == 0) {
            return;
        }

        boolean find = false;
        for (int i = 0; i < locks.length; i++) {
            // This is an exact match: removing "com.a" leaves "com.ab" in place.
            if (locks[i].equals(remove)) {
                locks[i] = "";
                find = true;
            }
        }

        if (!find) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (String lock : locks) {
            if (lock != null && lock.length() > 0) {
                sb.append(lock + ",");
            }
        }

        // Rejoins the list without a trailing comma. If every entry was removed, an empty string
        // is stored.
        String s = null;
        if (sb.length() == 0) {
            s = sb.toString();
        } else {
            s = sb.substring(0, sb.length() - 1);
        }

        // commit writes synchronously and blocks the calling thread until the write finishes.
        sp.edit().putString("lock_app_package", s).commit();
    }

    /** The lock list's store ("lock_app"), in the mode the lock screens read it with. */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /** The key an app is locked under: package + "_" + uid, as the lock list stores it. */
    public String getLockKey(GaltenorAppInfo app) {
        if (app == null || TextUtils.isEmpty(app.getAppPackageName())) {
            return null;
        }
        return app.getAppPackageName() + "_" + app.getUid();
    }

    /** Adds the app's key to the comma-joined lock list (once). */
    public void lockApp(Context context, GaltenorAppInfo app) {
        String key = getLockKey(app);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = getPreferences(context);
        String lockApps = sp.getString("lock_app_package", "");
        for (String lock : lockApps.split(",")) {
            if (lock.equals(key)) {
                return;
            }
        }
        String s = lockApps.length() == 0 ? key : lockApps + "," + key;
        sp.edit().putString("lock_app_package", s).commit();
    }

    /** Takes the app's key out of the lock list. */
    public void unlockApp(Context context, GaltenorAppInfo app) {
        removeLockedPackage(context, getLockKey(app));
    }
}

package com.galtenor.kxqp.clone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.galtenor.kxqp.gamelib.GameLibManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps of the clone spaces (one user id each, 0 the main space) as the share screens see them:
 * their users, the activities that take a shared intent, their labels and icons, and the start of
 * one of them. The virtual space's manager does the work.
 */
public class AppCloneManager {
    private static AppCloneManager instance;
    private Application application;

    public static synchronized AppCloneManager getInstance() {
        if (instance == null) {
            instance = new AppCloneManager();
        }
        return instance;
    }

    private AppCloneManager() {
    }

    public void init(Application application, Application host) {
        this.application = application;
        GameLibManager.getInstance().init(application, host);
    }

    public void setup(Application application) {
        this.application = application;
        GameLibManager.getInstance().register(application);
    }

    /** The user ids of the spaces, the main one first. */
    public List<Integer> getUids() {
        return GameLibManager.getInstance().getUserIds();
    }

    public List<ResolveInfo> queryIntentActivities(Context context, int uid, Intent intent) {
        return GameLibManager.getInstance().queryIntentActivities(uid, intent, 0);
    }

    /** The app's label in that space; the activity's own label when the space names none. */
    public CharSequence loadLabel(int uid, ResolveInfo info) {
        CharSequence label = GameLibManager.getInstance().getApplicationLabel(uid, info.activityInfo.applicationInfo);
        if (label == null && application != null) {
            label = info.loadLabel(application.getPackageManager());
        }
        return label;
    }

    public Drawable loadIcon(int uid, ResolveInfo info) {
        PackageManager pm = application != null ? application.getPackageManager() : null;
        return pm != null ? info.loadIcon(pm) : null;
    }

    /** Makes sure the engine's service is up before a call that needs it. */
    public void init() {
        GameLibManager.getInstance().ensureServiceReady();
    }

    /** Switches the engine's speed mode: 0 turns it on, 1 off; true when the engine did it. */
    public boolean switchMode(int mode) {
        return GameLibManager.getInstance().switchMode(mode);
    }

    public PackageInfo getPackageInfo(int uid, String packageName, int flags) {
        return GameLibManager.getInstance().getPackageInfo(uid, packageName, flags);
    }

    /**
     * The apps running in that space, by process: each entry's "pkg" is the package and "pss" the
     * memory it holds in kB, as text.
     */
    public SparseArray<HashMap<String, String>> getRunningAppMemoryInfos(int uid) {
        SparseArray<HashMap<String, Object>> running = GameLibManager.getInstance().getRunningPackages(uid);
        SparseArray<HashMap<String, String>> infos = new SparseArray<>();
        if (running == null) {
            return infos;
        }
        for (int i = 0; i < running.size(); i++) {
            HashMap<String, Object> entry = running.valueAt(i);
            HashMap<String, String> info = new HashMap<>();
            for (Map.Entry<String, Object> e : entry.entrySet()) {
                info.put(e.getKey(), String.valueOf(e.getValue()));
            }
            infos.put(running.keyAt(i), info);
        }
        return infos;
    }

    public void killApp(int uid, String packageName) {
        GameLibManager.getInstance().killApp(uid, packageName);
    }

    /** Starts the intent's activity in that space; 0 when it started. */
    public int startActivity(int uid, Intent intent) {
        return GameLibManager.getInstance().startActivity(uid, intent);
    }
}

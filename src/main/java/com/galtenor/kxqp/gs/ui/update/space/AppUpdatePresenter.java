package com.galtenor.kxqp.gs.ui.update.space;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.update.UpdateAppHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter of the space updates tab: loads the apps with an update (the cached update list of
 * UpdateAppHelper) less those the user ignored, and keeps the ignored updates. An ignored update
 * is stored as "package:versionCode", so a newer version of the app shows again.
 */
public class AppUpdatePresenter implements BasePresenter {
    private static final String PREFS = "space_update_ignored";
    private static final String KEY_IGNORED = "ignored_updates";

    private SpaceUpdateFragment fragment;
    private final Context context;

    public AppUpdatePresenter(SpaceUpdateFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context.getApplicationContext();
    }

    @Override
    public void initData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GaltenorAppInfo> apps = loadUpdates(context, false);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            fragment.setAppList(apps);
                        }
                    }
                });
            }
        });
    }

    /** The app is now at the update's version: it shows as a game again. */
    public void onAppUpdated(GaltenorAppInfo appInfo) {
        VersionManager.markAsGame(context, appInfo);
    }

    public void ignoreUpdates(Set<GaltenorAppInfo> apps) {
        setIgnored(context, apps, true);
        initData();
    }

    public int getIgnoredCount(Context context) {
        return loadUpdates(context, true).size();
    }

    @Override
    public void release() {
        fragment = null;
    }

    /** The apps with an update, those ignored (ignored true) or the others. */
    static ArrayList<GaltenorAppInfo> loadUpdates(Context context, boolean ignored) {
        Set<String> keys = ignoredKeys(context);
        ArrayList<GaltenorAppInfo> result = new ArrayList<>();
        List<GaltenorAppInfo> updates = UpdateAppHelper.getUpdateApps(true);
        for (GaltenorAppInfo app : updates) {
            if (keys.contains(key(app)) == ignored) {
                result.add(app);
            }
        }
        return result;
    }

    static void setIgnored(Context context, Set<GaltenorAppInfo> apps, boolean ignored) {
        Set<String> keys = ignoredKeys(context);
        for (GaltenorAppInfo app : apps) {
            if (ignored) {
                keys.add(key(app));
            } else {
                keys.remove(key(app));
            }
        }
        prefs(context).edit().putStringSet(KEY_IGNORED, keys).apply();
    }

    private static Set<String> ignoredKeys(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_IGNORED, new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(GaltenorAppInfo app) {
        return app.getAppPackageName() + ":" + app.getVersionCode();
    }
}

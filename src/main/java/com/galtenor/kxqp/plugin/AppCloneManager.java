package com.galtenor.kxqp.plugin;

import android.content.pm.PackageInfo;

import com.galtenor.kxqp.gamelib.GameLibManager;

/**
 * The games cloned into the virtual space, as the engine's manager records them.
 */
public class AppCloneManager {
    private static AppCloneManager instance;

    public static synchronized AppCloneManager getInstance() {
        if (instance == null) {
            instance = new AppCloneManager();
        }
        return instance;
    }

    private AppCloneManager() {
    }

    /** The record of the package installed in the space for that user, or null when it is not there. */
    public PackageInfo getPluginInfo(String packageName, int userId) {
        return GameLibManager.getInstance().getPackageInfo(userId, packageName, 0);
    }
}

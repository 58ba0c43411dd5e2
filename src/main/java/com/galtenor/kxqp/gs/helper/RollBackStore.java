/*
 * Persistence contract for rollbacks: per-package app info, the package-to-RollBackInfo map, and
 * the rollBackApps entry point; RollBackManager implements it on SharedPreferences.
 */
package com.galtenor.kxqp.gs.helper;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.HashMap;

public abstract class RollBackStore {

    protected abstract void rollBackApps(String... packageNames);

    abstract HashMap<String, RollBackManager.RollBackInfo> getRollBackMap();

    abstract void saveRollBackMap(HashMap<String, RollBackManager.RollBackInfo> map);

    abstract void saveAppInfo(String packageName, GaltenorAppInfo info);

    abstract GaltenorAppInfo getAppInfo(String packageName);

}

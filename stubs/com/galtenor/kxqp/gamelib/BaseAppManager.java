/*
 * Stand-in for the service API of the virtual-space engine: the host program that installs and
 * runs games (and their Google services and plug-in APKs) inside the app, which is not rebuilt
 * here. It keeps the per-package settings that callers write (flags, configs, locale, ids) in
 * memory so that they read back what they stored, reports that nothing is installed or running,
 * and answers every install, load or start with a failure. A start request tells the user that
 * the game can't start in this build.
 */
package com.galtenor.kxqp.gamelib;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseAppManager {
    private static final String TAG = "BaseAppManager";
    /** Result code of an engine call that can't be served: the virtual space isn't present. */
    public static final int RESULT_UNAVAILABLE = -1;
    private static final String NOT_AVAILABLE =
            "The virtual space isn't available in this build, so the game can't start here.";

    private Application application;
    private final Map<String, Long> flags = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String[]> lists = new HashMap<>();
    private final Map<String, Map<Long, String>> versionInfo = new HashMap<>();
    private final Map<String, Map<Long, String>> killState = new HashMap<>();
    private final List<Integer> userIds = new ArrayList<>(Collections.singletonList(0));

    private static String key(int user, String pkg, String name) {
        return user + "/" + pkg + "/" + name;
    }

    private synchronized boolean putFlag(int user, String pkg, String name, long flag, boolean clear) {
        String k = key(user, pkg, name);
        Long old = flags.get(k);
        long value = old == null ? 0L : old;
        flags.put(k, clear ? value & ~flag : value | flag);
        return true;
    }

    private synchronized long getFlag(int user, String pkg, String name) {
        Long value = flags.get(key(user, pkg, name));
        return value == null ? 0L : value;
    }

    private synchronized void putValue(int user, String pkg, String name, String value) {
        if (value == null) {
            values.remove(key(user, pkg, name));
        } else {
            values.put(key(user, pkg, name), value);
        }
    }

    private synchronized String getValue(int user, String pkg, String name) {
        return values.get(key(user, pkg, name));
    }

    private int getInt(int user, String pkg, String name) {
        String value = getValue(user, pkg, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private void tellUnavailable(String pkg) {
        Log.w(TAG, NOT_AVAILABLE + " package=" + pkg);
        final Application app = application != null ? application : currentApplication();
        if (app != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /** The process's own application, for a client that no caller init()-ed (the main process attaches none). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---- set-up and service connection ----

    public void init(Application application) {
        this.application = application;
    }

    public void init(Application application, Application host) {
        this.application = application;
    }

    public void attach(Application application, Application host) {
        this.application = application;
    }

    public void register(Application application) {
        this.application = application;
    }

    public void registerLifecycle(Application application) {
        this.application = application;
    }

    public void ensureService() {
    }

    public void ensureServiceReady() {
    }

    public boolean isServiceReady() {
        return false;
    }

    public void bindService(Object connection) {
        Log.w(TAG, "bindService: no virtual-space service to bind");
    }

    public void bindService(ServiceConnection connection) {
        bindService((Object) connection);
    }

    // ---- packages in the space: none is installed ----

    public boolean contains(String packageName) {
        return false;
    }

    public PackageInfo getPackageInfo(int user, String packageName, int flags) {
        return null;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) {
        return null;
    }

    public PackageInfo queryPackageInfo(int user, String packageName, int flags) {
        return null;
    }

    public PackageInfo queryPackage(int user, String packageName, int flags) {
        return null;
    }

    public PackageInfo findInstalledApp(String packageName, int user) {
        return null;
    }

    public PackageInfo findBundleModule(String packageName, int user) {
        return null;
    }

    public PackageInfo getGameLib(String packageName, int user) {
        return null;
    }

    public ApplicationInfo getAppInfo(int user, String packageName, int flags) {
        return null;
    }

    public ApplicationInfo getApplicationInfo(int user, String packageName, int flags) {
        return null;
    }

    /** The label of an app installed in the space; none is installed here. */
    public CharSequence getApplicationLabel(int user, ApplicationInfo info) {
        return null;
    }

    public String[] getAppLibs(int user, String packageName) {
        return new String[0];
    }

    public Map<String, Object> getLibInfo(int user, String packageName) {
        return new HashMap<>();
    }

    public Map<String, Object> getPlugins(int user, String packageName) {
        return new HashMap<>();
    }

    public List<String> getUnavailablePackages(int user) {
        return new ArrayList<>();
    }

    /** The activities of the apps installed in the space that handle the intent; none is installed. */
    public List<ResolveInfo> queryIntentActivities(int user, Intent intent, int flags) {
        return new ArrayList<>();
    }

    public int checkPackage(int user, String path, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public boolean isLibLoaded(int user, String packageName) {
        return false;
    }

    public boolean isPackageLocked(int user, String packageName) {
        return false;
    }

    public int releasePackage(int user, String packageName) {
        return RESULT_UNAVAILABLE;
    }

    public int startActivity(int callFrom, Intent intent) {
        tellUnavailable(intent != null ? intent.getPackage() : null);
        return RESULT_UNAVAILABLE;
    }

    public int installApp(int callFrom, String packageName, String extrajson, int versionCode) {
        return RESULT_UNAVAILABLE;
    }

    public int installApp(int user, String packageName, int flags) {
        return RESULT_UNAVAILABLE;
    }

    /** Removes the package from that user's space; nothing is installed there, so nothing is removed. */
    public int uninstallApp(int user, String packageName, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int installPackage(int user, String packageName, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int installGameLib(int user, String path, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int installPlugin(int user, String path, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int installPlugin(int user, String packageName, String pluginPath, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int loadPlugin(int user, String packageName, String pluginPath, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public int uninstallPlugin(int user, String packageName, String pluginPackage, int flags) {
        return RESULT_UNAVAILABLE;
    }

    public void checkLib(int user, String packageName) {
    }

    public void dispatchPackage(int user, String packageName) {
    }

    public void refreshPackage(int user, String packageName, String[] parts) {
    }

    public void notifyStateChanged(int user, String packageName) {
    }

    /** Applies changed settings to a running game; no game runs here, so there is nothing to do. */
    public void updateGame(int user, String packageName) {
    }

    public void updateState(int user, String packageName) {
    }

    public void updateState(int user, int state) {
    }

    public void addEntry(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "entry", flag, clear);
    }

    public Bundle getExtraBundle(int index) {
        return null;
    }

    public Bundle getAssistantInfo(int user) {
        return null;
    }

    public Bundle refreshAssistantInfo(int user) {
        return null;
    }

    // ---- processes: none runs ----

    public void launchActivity(int user, String packageName, int flags, Intent intent) {
        tellUnavailable(packageName);
    }

    public void startService(int user, Intent intent) {
        Log.w(TAG, "startService: no virtual-space service for " + intent);
    }

    public int startService(int user, String serviceName, int flags) {
        Log.w(TAG, "startService: no virtual-space service " + serviceName);
        return RESULT_UNAVAILABLE;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int user) {
        return new ArrayList<>();
    }

    public SparseArray<HashMap<String, Object>> getRunningPackages(int user) {
        return new SparseArray<>();
    }

    /** Switches the engine's speed mode (0 on, 1 off): the engine isn't present, so it fails. */
    public boolean switchMode(int mode) {
        return false;
    }

    public boolean isPackageRunning(int user, String packageName) {
        return false;
    }

    public void killApp(int user, String packageName) {
    }

    public void killPackageProcess(int user, String packageName) {
    }

    public void killPipPackage(int user, String packageName) {
    }

    public void cleanProcess(int user) {
    }

    public int startPipEngine(Bundle extras) {
        return RESULT_UNAVAILABLE;
    }

    public Bundle getPipExtras() {
        return null;
    }

    public boolean startNetProxy(int command, String packageName, String config) {
        return false;
    }

    /** Lets the game's next connection bypass the engine's net proxy once: no engine, so it fails. */
    public boolean disableNetProxyOnce(int user, String packageName) {
        return false;
    }

    /** Tells the engine's net proxy the game's server port: no engine, so it fails. */
    public boolean setGamePort(int user, String packageName, int port) {
        return false;
    }

    public void runCommand(List<String> command, Map<String, String> environment, String workingDir, int mode,
            Bundle info) {
        Log.w(TAG, "runCommand: no virtual space to run " + command);
    }

    public void prepareApp(int user, String packageName, String version) {
    }

    public void clearAppData(int user, String packageName) {
    }

    public void clearAppData(int user, String packageName, String version) {
    }

    public void resetGame(int user, String packageName) {
        resetGameState(user, packageName);
    }

    public void resetGameState(int user, String packageName) {
        putValue(user, packageName, "state", null);
    }

    public void report(int user, String packageName, long flag, String extra) {
    }

    // ---- users ----

    public synchronized int createUser() {
        int user = userIds.size();
        userIds.add(user);
        return user;
    }

    public synchronized List<Integer> getUserIds() {
        return new ArrayList<>(userIds);
    }

    public int setFakeDevice(int user, int on) {
        return 0;
    }

    // ---- per-package flags and settings kept in memory ----

    public void setAppFlag(int user, String packageName, int flag) {
        putValue(user, packageName, "appFlag", String.valueOf(flag));
    }

    public int getAppFlag(int user, String packageName) {
        return getInt(user, packageName, "appFlag");
    }

    public void setAppFlag(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "app", flag, clear);
    }

    public boolean setAppFlagWithResult(int user, String packageName, long flag, boolean clear) {
        return putFlag(user, packageName, "app", flag, clear);
    }

    public void updateAppFlag(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "app", flag, clear);
    }

    public void updateFlags(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "app", flag, clear);
    }

    public void setAppLaunchFlags(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "launch", flag, clear);
    }

    public void setLibFlag(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "lib", flag, clear);
    }

    public void setVmFlag(int user, String packageName, long flag, boolean clear) {
        putFlag(user, packageName, "vm", flag, clear);
    }

    public boolean setOption(int user, String packageName, long option, boolean clear) {
        return putFlag(user, packageName, "option", option, clear);
    }

    /** Sets or clears the option and answers whether it was set before. */
    public boolean updateOption(int user, String packageName, long option, boolean clear) {
        boolean before = (getFlag(user, packageName, "option") & option) != 0;
        putFlag(user, packageName, "option", option, clear);
        return before;
    }

    public int getProcessFlags(int user, String packageName) {
        return (int) getFlag(user, packageName, "process");
    }

    public int updatePackageFlags(int user, String packageName, int flag) {
        putValue(user, packageName, "packageFlags", String.valueOf(flag));
        return 0;
    }

    public void setPackageState(int user, String packageName, int state, boolean persist) {
        putValue(user, packageName, "state", String.valueOf(state));
    }

    /** The state last set for the package (1: disabled), or 0 when none was set. */
    public int getPackageState(int user, String packageName) {
        String state = getValue(user, packageName, "state");
        return state == null ? 0 : Integer.parseInt(state);
    }

    public void setAppState(int state, String packageName, int user) {
        putValue(user, packageName, "state", String.valueOf(state));
    }

    public void setProcessName(int user, String processName) {
        putValue(user, "", "processName", processName);
    }

    public String getPackageConfig(int user, String packageName) {
        return getValue(user, packageName, "config");
    }

    public void setPackageConfig(int user, String packageName, String config) {
        putValue(user, packageName, "config", config);
    }

    public void resetPackageConfig(int user, String packageName) {
        putValue(user, packageName, "config", null);
    }

    public void setGameConfig(int user, String packageName, Map config) {
        putValue(user, packageName, "gameConfig", config == null ? null : config.toString());
    }

    public void clearGameConfig(int user, String packageName, String which) {
        putValue(user, packageName, "gameConfig", null);
    }

    public int getProxyConfigOption(int user, String packageName) {
        return getInt(user, packageName, "proxyOption");
    }

    public void setProxyConfigOption(int user, String packageName, int option) {
        putValue(user, packageName, "proxyOption", String.valueOf(option));
    }

    public int getSandboxType(int user, String packageName) {
        return getInt(user, packageName, "sandbox");
    }

    public int setSandboxType(int user, String packageName, int type) {
        putValue(user, packageName, "sandbox", String.valueOf(type));
        return 0;
    }

    public int setDbtHookOptions(int user, String packageName, Bundle options) {
        putValue(user, packageName, "dbtHook", options == null ? null : options.toString());
        return 0;
    }

    /** Stores the display mode chosen for the game (0: none); answers 0, the setting is kept. */
    public int setDisplayMode(int user, String packageName, int mode) {
        putValue(user, packageName, "displayMode", String.valueOf(mode));
        return 0;
    }

    /** Stores the forced orientation of the game (2: landscape, 1: portrait, 0: none); answers 0. */
    public int setScreenOrientation(int user, String packageName, int orientation) {
        putValue(user, packageName, "orientation", String.valueOf(orientation));
        return 0;
    }

    public String getLocale(int user, String packageName) {
        return getValue(user, packageName, "locale");
    }

    public void setLocale(int user, String packageName, String locale) {
        putValue(user, packageName, "locale", locale);
    }

    public String getImsi(int user, String packageName) {
        return getValue(user, packageName, "imsi");
    }

    public void setImsi(int user, String packageName, String imsi) {
        putValue(user, packageName, "imsi", imsi);
    }

    public String getVirtualAndroidId(int user, String packageName) {
        return getValue(user, packageName, "androidId");
    }

    /** Stores the id and answers the id now in force. */
    public String setVirtualAndroidId(int user, String packageName, String androidId) {
        putValue(user, packageName, "androidId", androidId);
        return getVirtualAndroidId(user, packageName);
    }

    public void setVersion(int user, String packageName, String version) {
        putValue(user, packageName, "version", version);
    }

    public synchronized Map<Long, String> getVersionInfo(int user, String packageName) {
        Map<Long, String> map = versionInfo.get(key(user, packageName, "versionInfo"));
        return map == null ? new HashMap<Long, String>() : new HashMap<>(map);
    }

    public synchronized void setVersionInfo(int user, String packageName, long versionCode, String versionName) {
        Map<Long, String> map = new HashMap<>();
        map.put(versionCode, versionName);
        versionInfo.put(key(user, packageName, "versionInfo"), map);
    }

    public synchronized Map<Long, String> queryKillState(int user, String packageName) {
        Map<Long, String> map = killState.get(key(user, packageName, "kill"));
        return map == null ? new HashMap<Long, String>() : new HashMap<>(map);
    }

    public synchronized void updateKillState(int user, String packageName, long state, String extra) {
        Map<Long, String> map = new HashMap<>();
        map.put(state, extra);
        killState.put(key(user, packageName, "kill"), map);
    }

    private synchronized void putList(int user, String packageName, String name, String[] list) {
        lists.put(key(user, packageName, name), list);
    }

    private synchronized String[] getList(int user, String packageName, String name) {
        return lists.get(key(user, packageName, name));
    }

    public String[] getIsolatedPkgs(int user, String packageName) {
        return getList(user, packageName, "isolated");
    }

    public void setIsolatedPkgs(int user, String packageName, String[] packages) {
        putList(user, packageName, "isolated", packages);
    }

    public String[] getForbiddenExternalStarts(int user, String packageName) {
        return getList(user, packageName, "forbidden");
    }

    public void setForbiddenExternalStarts(int user, String packageName, String[] packages) {
        putList(user, packageName, "forbidden", packages);
    }

    public void setForbidExternal(int user, String packageName, String[] packages) {
        putList(user, packageName, "forbidden", packages);
    }

    public void setVoipKeywords(int user, String packageName, String[] keywords) {
        putList(user, packageName, "voip", keywords);
    }

    // ---- accounts of the space: none ----

    public String getAccountConfig(int user, String accountType) {
        return getValue(user, accountType, "accountConfig");
    }

    public boolean setAccountConfig(int user, String accountType, String config) {
        putValue(user, accountType, "accountConfig", config);
        return true;
    }

    public HashMap<String, ArrayList<Account>> getAccounts(int user, String accountType, String packageName) {
        return new HashMap<>();
    }

    public void removeAccount(int user, Account account, String packageName) {
    }

    public void resetAccount(int user, String packageName, String version) {
    }
}

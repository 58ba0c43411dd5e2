/*
 * Keeps per-user copies of installed apps in step with system package events: an install rebuilds
 * their caches, a removal takes away shortcuts, stored entries and copies, and two further actions
 * handle a shortcut alarm and a notification-state switch. For an install or removal, onReceive
 * matches the package against app entries for slot 0 and every extra user slot. It folds the
 * matching slots into bitmasks (bit i set means slot i) and hands these masks to applyToPlatforms
 * or removeFromPlatforms. That work needs the game library. When the library is not loaded, the
 * work is posted to the static messageHandler, which loads it and retries. The static appContext
 * and pendingPackage are set by onReceive or its worker thread and read by the handler, so they
 * must be assigned before a message is posted.
 */
package com.galtenor.kxqp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.swipe.CachedAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PackageActionsReceiver extends BroadcastReceiver {

    private final String logTag = "PackageActionsReceiver";

    /**
     * Package whose deferred install the handler is finishing. It is set on the worker thread just
     * before a what-1/arg1-1 message is posted, and it is compared against every app entry in
     * cases 1 and 3.
     */
    private static String pendingPackage;

    /**
     * Context from the latest onReceive call. The handler, applyToPlatforms and
     * removeFromPlatforms read it, so none of them may run before a broadcast has arrived.
     */
    private static Context appContext;

    /**
     * Handler() binds to the looper of the thread that first initializes this class, so all
     * deferred work runs there. Message protocol: what 1 and what 2 carry arg1 1 (install: obj is
     * a save path, arg2 is the third-party marker) or arg1 2 (remove: obj is the package name,
     * arg2 the user-slot mask). what 3 is a last install attempt that does not try to load the
     * library.
     */
    private static Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Second install attempt, posted 500 ms after a what-1/2 install whose cache
                // rebuild returned false. Its outcome posts no further message.
                case 3: {
                    // A non-null obj is needed only as a gate. The paths actually used are looked
                    // up again below for pendingPackage.
                    String pkgSavePath = (String) msg.obj;
                    if (pkgSavePath != null) {
                        String jarSavePath = null;
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(appContext);
                        GameUtil gameUtil = GameUtil.getIntance();
                        // Slot 0 comes from getAppList(false), and slots 1..platCount are
                        // appended. With platCount 2 the combined list holds the entries of slots
                        // 0, 1 and 2.
                        List<AppEntry> appList = versionManager.getAppList(false);
                        int platCount = PlatSdk.getUserCount(appContext);
                        for (int i = 1; i < platCount + 1; i++) {
                            appList.addAll(versionManager.getAppList(false, i));
                        }
                        int thirdPartyFlag = 0;
                        int overrideFlag = 0;
                        // Only entries for pendingPackage with status 0 count. An appType 1 entry
                        // whose file under game_res/3rd/ still exists sets its slot bit in
                        // thirdPartyFlag. An appType 5 entry with flag 1 sets its bit in
                        // overrideFlag and switches pkgSavePath to the apk path. For example,
                        // matching entries in slots 0 and 2 give a mask of 0b101 = 5.
                        for (AppEntry appEntry : appList) {
                            if (appEntry.packageName != null
                                    && appEntry.packageName.equals(pendingPackage)
                                    && 0 == appEntry.status) {
                                if (1 == appEntry.appType) {
                                    if (appEntry.appPath != null
                                            && appEntry.appPath.contains("game_res/3rd/")) {
                                        File file = new File(appEntry.appPath);
                                        if (file.exists()) {
                                            thirdPartyFlag |= 1 << appEntry.userIndex;
                                            jarSavePath = versionManager.getJarPath(appEntry.packageName);
                                        }
                                    }
                                } else if (5 == appEntry.appType
                                        && 1 == appEntry.flag) {
                                    overrideFlag |= 1 << appEntry.userIndex;
                                    pkgSavePath = gameUtil.getApkPath(appEntry.packageName);
                                }
                            }
                        }
                        // ret becomes true if any slot's cache rebuild reported success, whether
                        // in the override set or the third-party set.
                        boolean ret = false;
                        if (overrideFlag > 0) {
                            ret = applyToPlatforms(pendingPackage, pkgSavePath, overrideFlag, false);
                        }
                        if (thirdPartyFlag > 0) {
                            ret |= applyToPlatforms(pendingPackage, jarSavePath, thirdPartyFlag, true);
                        }
                        if (ret) {
                            // On success the pending-update markers written by the install thread
                            // are removed. MODE_MULTI_PROCESS makes the file be read again in case
                            // another process wrote it.
                            SharedPreferences sf_pkgUpdate = appContext
                                    .getSharedPreferences("pkgUpdateInfo",
                                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                                    ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                            if (pendingPackage != null) {
                                sf_pkgUpdate.edit().remove(pendingPackage).commit();
                            }
                            sf_pkgUpdate.edit().remove("updateTime").commit();

                            // The refresh action is this app's package name plus
                            // ACTION_REFRESH_SUFFIX, with type REFRESH_TYPE. It tells listeners
                            // the app list changed.
                            Intent refreshIntent = new Intent(appContext.getPackageName()
                                    + VersionManager.ACTION_REFRESH_SUFFIX);
                            refreshIntent.putExtra("type", VersionManager.REFRESH_TYPE);
                            appContext.sendBroadcast(refreshIntent);
                        }
                    }
                    break;
                }
                case 2:
                case 1:
                    // Loads the game library at most once per process state tracked by GameUtil.
                    // An exception is only printed, and the isGameLibLoaded check below then
                    // routes the message to the retry path.
                    try {
                        Log.d("PackageActionsReceiver", " " + msg.what);
                        if (!GameUtil.isGameLibLoaded()) {
                            GameLibManager gameLib = GameLibManager.getInstance();
                            // The application object is passed as both attach arguments and then
                            // to init; init runs only after attach.
                            gameLib.attach((Application) appContext.getApplicationContext(),
                                    (Application) appContext.getApplicationContext());
                            gameLib.init((Application) appContext.getApplicationContext());
                            GameUtil.setGameLibLoaded(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (GameUtil.isGameLibLoaded()) {
                        // arg1 1 is the deferred install. It repeats the slot scan of case 3, so a
                        // failure here can still succeed 500 ms later in case 3.
                        if (msg.arg1 == 1) {
                            boolean ret = false;
                            if (msg.obj != null) {
                                String pkgSavePath = (String) msg.obj;
                                if (pkgSavePath != null) {
                                    String jarSavePath = null;
                                    VersionManager versionManager = VersionManager.getInstance();
                                    versionManager.init(appContext);
                                    GameUtil gameUtil = GameUtil.getIntance();
                                    List<AppEntry> appList = versionManager.getAppList(false);
                                    int platCount = PlatSdk.getUserCount(appContext);
                                    for (int i = 1; i < platCount + 1; i++) {
                                        appList.addAll(versionManager.getAppList(false, i));
                                    }
                                    int thirdPartyFlag = 0;
                                    int overrideFlag = 0;
                                    for (AppEntry appEntry : appList) {
                                        if (appEntry.packageName != null
                                                && appEntry.packageName.equals(pendingPackage)
                                                && 0 == appEntry.status) {
                                            if (1 == appEntry.appType) {
                                                if (appEntry.appPath != null
                                                        && appEntry.appPath.contains("game_res/3rd/")) {
                                                    File file = new File(appEntry.appPath);
                                                    if (file.exists()) {
                                                        thirdPartyFlag |= 1 << appEntry.userIndex;
                                                        jarSavePath = versionManager.getJarPath(appEntry.packageName);
                                                    }
                                                }
                                            } else if (5 == appEntry.appType
                                                    && 1 == appEntry.flag) {
                                                overrideFlag |= 1 << appEntry.userIndex;
                                                pkgSavePath = gameUtil.getApkPath(appEntry.packageName);
                                            }
                                        }
                                    }
                                    if (overrideFlag > 0) {
                                        ret = applyToPlatforms(pendingPackage, pkgSavePath, overrideFlag, false);
                                    }
                                    if (thirdPartyFlag > 0) {
                                        ret |= applyToPlatforms(pendingPackage, jarSavePath, thirdPartyFlag, true);
                                    }
                                }
                            }
                            // Success clears the pending markers and refreshes listeners. Failure
                            // removes any queued what-3 message and posts one fresh copy with the
                            // same obj/arg1/arg2, so a burst of failures leaves a single retry.
                            if (ret) {
                                SharedPreferences sf_pkgUpdate = appContext
                                        .getSharedPreferences("pkgUpdateInfo",
                                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                                        ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                if (pendingPackage != null) {
                                    sf_pkgUpdate.edit().remove(pendingPackage).commit();
                                }
                                sf_pkgUpdate.edit().remove("updateTime").commit();

                                Intent refreshIntent = new Intent(appContext.getPackageName()
                                        + VersionManager.ACTION_REFRESH_SUFFIX);
                                refreshIntent.putExtra("type", VersionManager.REFRESH_TYPE);
                                appContext.sendBroadcast(refreshIntent);
                            } else {
                                // Not applied yet: retry shortly
                                messageHandler.removeMessages(3);
                                Message msg1 = messageHandler.obtainMessage(3);
                                msg1.obj = msg.obj;
                                msg1.arg1 = msg.arg1;
                                msg1.arg2 = msg.arg2;
                                messageHandler.sendMessageDelayed(msg1, 500);
                            }
                        } else if (msg.arg1 == 2) {
                            String pkgName = (String) msg.obj;
                            int userFlag = msg.arg2;
                            if (pkgName != null) {
                                removeFromPlatforms(pkgName, userFlag);
                                GSUtil.removeAppData(appContext, pkgName);
                            }
                        }
                    } else if (msg.what == 1) {
                        messageHandler.removeMessages(2);
                        Message msg2 = messageHandler.obtainMessage(2);
                        msg2.obj = msg.obj;
                        msg2.arg1 = msg.arg1;
                        msg2.arg2 = msg.arg2;
                        messageHandler.sendMessageDelayed(msg2, 500);
                    }
                    break;
            }
        }
    };

    // Each set bit i in userFlag selects user slot i
    private static boolean applyToPlatforms(String pkgName, String pkgSavePath, int userFlag, boolean jarFile) {
        // Slots run from 0 through platCount inclusive, so mask bits above platCount are ignored.
        // For mask 5 and platCount 2, slots 0 and 2 get makeAppCache and slot 1 is skipped. The
        // result is true if at least one call returned true.
        boolean ret = false;
        int platCount = PlatSdk.getUserCount(appContext);
        for (int i = 0; i < platCount + 1; i++) {
            int flag = (userFlag >> i) & 1;
            if (flag == 1) {
                ret |= PlatSdk.getInstance().makeAppCache(appContext, pkgSavePath, jarFile, i);
            }
        }
        return ret;
    }

    private static void removeFromPlatforms(String pkgName, int userFlag) {
        // Uses the same slot range and bit test as applyToPlatforms. Each selected slot gets
        // uninstallApp with 0 as its third argument.
        int platCount = PlatSdk.getUserCount(appContext);
        for (int i = 0; i < platCount + 1; i++) {
            int flag = ((userFlag >> i) & 1);
            if (flag == 1) {
                PlatSdk.getInstance().uninstallApp(appContext, pkgName, 0, i);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent or action ends the call before any shared state is touched.
        String action = ((intent != null) ? intent.getAction() : null);
        if (action == null) {
            return;
        }
        // appContext is replaced on every broadcast. Deferred handler work therefore uses the
        // context of the most recent broadcast, not necessarily the one that queued it.
        GameUtil.getIntance().setContext(context);
        appContext = context;
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            List<String> benefitApps = new ArrayList<String>();
            Uri packageStr = intent.getData();
            // The data URI of a package broadcast is package:<name>, so its scheme-specific part
            // is the package name.
            final String packageName = packageStr.getSchemeSpecificPart();

            Log.d(logTag, String.format("PackageActionsReceiver/onReceive:thread(%s) ACTION_PACKAGE_ADDED packageName(%s)",
                    Thread.currentThread().getName(), packageName));
            if (packageName == null) {
                return;
            }
            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            benefitApps.add(packageName);
            try {
                // Looks for a pending update of type 2 or 4 for this package. The first match
                // marks it through updateAppStatus(pkg, 2, 5, version). Notifications 986 and 987
                // are cancelled once no updates remain. The catch keeps a failure here from
                // stopping the install handling below.
                List<AppEntry> pkgUpdate = VersionManager.getInstance().getUpdateList();
                for (int i = 0; i < pkgUpdate.size(); i++) {
                    AppEntry entry = pkgUpdate.get(i);
                    if (entry.sequence != null && entry.sequence.length() > 0) {
                        Integer.parseInt(entry.sequence);
                    }
                    if (2 == entry.appType
                            || 4 == entry.appType) {

                        if (entry.packageName != null && packageName.equals(entry.packageName)) {
                            versionManager.updateAppStatus(packageName, 2, 5, entry.appVersion);
                            List<AppEntry> updateList = VersionManager.getInstance().getUpdateList();
                            if (updateList.size() == 0) {
                                NotificationManager mNoMan = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                mNoMan.cancel(986);
                                mNoMan.cancel(987);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            try {
                PackageManager pm = context.getPackageManager();
                Intent launcherIntentQuery = pm.getLaunchIntentForPackage(context.getPackageName());
                if (launcherIntentQuery != null) {
                    ComponentName component = launcherIntentQuery
                            .resolveActivity(context.getPackageManager());
                    String className = component.getClassName();
                    className.endsWith("LaunchProxyActivity");
                }
            } catch (Exception ignored) {

            }

            context.getSharedPreferences("platform",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                            ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS
            );

            // The slow work (file checks, cache rebuilds, icon saving) runs on a new thread so
            // that onReceive can return. onReceive does not wait for it, so the iconPackage
            // broadcast below may go out first.
            new Thread() {

                @Override
                public void run() {

                    String pkgSavePath = null;
                    boolean isIntel = false;
                    boolean isExist = false;
                    String pkgSavePathNext = null;
                    GameUtil gameUtil = GameUtil.getIntance();
                    // Jar apps use the jar path. Other apps use the apk path, and pkgSavePathNext
                    // keeps that apk path for the override slots. It stays null for jar apps.
                    if (VersionManager.getInstance().isJarApp(context, packageName)) {
                        pkgSavePath = versionManager.getJarPath(packageName);
                    } else {
                        pkgSavePath = gameUtil.getApkPath(packageName);
                        pkgSavePathNext = pkgSavePath;
                    }

                    List<AppEntry> appList = versionManager.getAppList(false);
                    int platCount = PlatSdk.getUserCount(appContext);
                    for (int i = 1; i < platCount + 1; i++) {
                        appList.addAll(versionManager.getAppList(false, i));
                    }

                    int overrideFlag = 0;
                    int thirdPartyFlag = 0;

                    // Same slot scan as in the handler, with two differences: any status-0 match
                    // sets isExist, and a live third-party file sets isIntel and switches
                    // pkgSavePath to the jar path.
                    for (AppEntry appEntry : appList) {
                        if ((appEntry.packageName != null) && appEntry.packageName.equals(packageName)) {
                            if ((0 == appEntry.status)) {
                                if (1 == appEntry.appType) {
                                    if (appEntry.appPath != null && appEntry.appPath.contains("game_res/3rd/")) {
                                        File file = new File(appEntry.appPath);
                                        if (file.exists()) {
                                            thirdPartyFlag |= 1 << appEntry.userIndex;
                                            pkgSavePath = versionManager.getJarPath(packageName);
                                            isIntel = true;
                                        }
                                    }
                                } else if (0 == appEntry.status && 5 == appEntry.appType && 1 == appEntry.flag) {
                                    overrideFlag |= 1 << appEntry.userIndex;
                                }
                                isExist = true;
                            }
                        }
                    }

                    // Work proceeds only when the package is known in some slot and its saved copy
                    // is on disk. Otherwise only the two special package names below get a cache
                    // built.
                    if (isExist && (pkgSavePath != null) && new File(pkgSavePath).exists()) {
                        if (isIntel || VersionManager.getInstance().isJarApp(context, packageName)) {
                            boolean localver = false;
                            // Keeps the local third-party copy if it is newer than the installed
                            // build and stops here. With local 120 and installed 110, localver is
                            // true and run returns. With installed 120, the copy is deleted. If
                            // the installed lookup fails, nativeVersionCode stays 0, so any
                            // positive local version is kept.
                            if (isIntel) {
                                int localVersionCode = GameUtil.getApkVersionCode(context, pkgSavePath);
                                int nativeVersionCode = 0;
                                try {
                                    PackageInfo pkgInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                                    if (pkgInfo != null) {
                                        nativeVersionCode = pkgInfo.versionCode;
                                    }
                                } catch (Exception ignored) {
                                }
                                if (nativeVersionCode < localVersionCode) {
                                    localver = true;
                                }
                            }
                            if (!localver) {
                                new File(pkgSavePath).delete();
                                GameUtil.getIntance().clearApkInfo(packageName);
                            } else {
                                return;
                            }
                        }
                        // Writes the save path as "savepath" into the stored info for every
                        // override slot, addressed through that slot's user key.
                        if (overrideFlag > 0) {
                            int platCount1 = PlatSdk.getUserCount(context);
                            for (int i = 0; i < platCount1 + 1; i++) {
                                int flag = (overrideFlag >> i) & 1;
                                if (flag == 1) {
                                    Map<String, String> extras = new HashMap<String, String>();
                                    extras.put("savepath", pkgSavePath);
                                    versionManager.updateAppInfo("", packageName, extras, versionManager.getUserKey(i));
                                }
                            }
                        }
                        // Marks the package as awaiting a cache rebuild, with a timestamp. The
                        // markers are removed only after applyToPlatforms has run here or in the
                        // handler.
                        SharedPreferences sf_pkgUpdate = context.getSharedPreferences("pkgUpdateInfo",
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        sf_pkgUpdate.edit().putBoolean(packageName, true).commit();
                        sf_pkgUpdate.edit().putLong("updateTime", System.currentTimeMillis()).commit();

                        Intent intent1 = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                        intent1.putExtra("type", VersionManager.REFRESH_TYPE);
                        context.sendBroadcast(intent1);

                        // checkGameLib runs before isGameLibLoaded is read, so a library that has
                        // just become available is used at once rather than deferred.
                        GameUtil.checkGameLib();
                        if (GameUtil.isGameLibLoaded()) {
                            if (overrideFlag > 0) {
                                // Override slots get the apk path held in pkgSavePathNext.
                                // Third-party slots get pkgSavePath, which the scan set to the jar
                                // path.
                                applyToPlatforms(packageName, pkgSavePathNext, overrideFlag, false);
                            }
                            if (thirdPartyFlag > 0) {
                                applyToPlatforms(packageName, pkgSavePath, thirdPartyFlag, true);
                            }
                            sf_pkgUpdate.edit().remove(packageName).commit();
                            sf_pkgUpdate.edit().remove("updateTime").commit();
                            Intent intent2 = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                            intent2.putExtra("type", VersionManager.REFRESH_TYPE);
                            context.sendBroadcast(intent2);
                            if (packageName.equals("com.tencent.mm")) {
                                List<String> caredPackage = new ArrayList<String>();
                                new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                                caredPackage.add("com.tencent.mm");
                            }
                        } else {
                            // Game library not ready: defer to the handler
                            pendingPackage = packageName;
                            messageHandler.removeMessages(1);
                            Message msg1 = messageHandler.obtainMessage(1);
                            msg1.obj = pkgSavePath;
                            msg1.arg1 = 1;
                            msg1.arg2 = isIntel ? 1 : 0;
                            messageHandler.sendMessage(msg1);
                        }
                    } else {
                        // These two package names get a cache built through the three-argument
                        // makeAppCache even when no matching entry or saved copy exists.
                        if ("com.android.vending".equals(packageName) || "com.google.android.play.games".equals(packageName)) {
                            PlatSdk.getInstance().makeAppCache(context, pkgSavePath, false);
                        }
                    }

                    try {
                        PackageManager pm = context.getPackageManager();
                        // Reads label, version and icon of the installed package and records it as
                        // a cached app. Any exception, such as a package that is not installed,
                        // skips the whole step.
                        ApplicationInfo applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(packageName, 0);
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                        String mPkgName = packageInfo.packageName;
                        String mVersionName = packageInfo.versionName;
                        int mVersionCode = packageInfo.versionCode;
                        String mAppName = applicationInfo.loadLabel(pm).toString();
                        Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
                        String iconPath = VersionManager.getIconFilePath(context, mPkgName);
                        AppListHelper.initResolverCache(context);
                        // The icon is redrawn into a bitmap so it can be saved to iconPath.
                        // Nothing is recorded without both an icon and a label.
                        BitmapDrawable bitmapDrawable = drawable == null ? null
                                : new BitmapDrawable(context.getResources(), BitmapUtil.drawableToBitmap(drawable));
                        if (bitmapDrawable != null && mAppName != null) {
                            // For a package AppListHelper already treats as cached, system apps
                            // are skipped. Other packages are recorded whatever their system flag.
                            if (AppListHelper.isCachedPackage(mPkgName)) {
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    AddGameUtil.saveIcon(bitmapDrawable.getBitmap(), iconPath);
                                    CachedAppInfo cachedAppInfo = new CachedAppInfo(mPkgName, mAppName, mVersionCode, mVersionName, iconPath, applicationInfo.flags);
                                    versionManager.getDefaultState();
                                    SharedPreferences sp = appContext.getSharedPreferences("appsConfig",
                                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                                                    Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                    // Until listReported is true, reportAppList gets null as its
                                    // first argument. After that it gets just this package name.
                                    boolean lisReported = sp.getBoolean("listReported", false);
                                    versionManager.reportAppList(
                                            !lisReported ? null : mPkgName,
                                            appContext,
                                            Boolean.valueOf(true));
                                    // The cached entry is stored as XML, then the cacheap action
                                    // is broadcast so listeners reload the cached list.
                                    String xml = CachedAppInfo.toXml(cachedAppInfo).toString();
                                    versionManager.addCachedApp(xml);
                                    Intent cacheIntent = new Intent("com.galtenor.kxqp.action.update.cacheap");
                                    context.sendBroadcast(cacheIntent);
                                }
                            } else {
                                AddGameUtil.saveIcon(bitmapDrawable.getBitmap(), iconPath);
                                CachedAppInfo cachedAppInfo = new CachedAppInfo(mPkgName, mAppName, mVersionCode, mVersionName, iconPath, applicationInfo.flags);
                                versionManager.getDefaultState();
                                SharedPreferences sp = appContext.getSharedPreferences("appsConfig",
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                boolean lisReported = sp.getBoolean("listReported", false);
                                versionManager.reportAppList(
                                        !lisReported ? null : mPkgName,
                                        appContext,
                                        Boolean.valueOf(true));
                                String xml = CachedAppInfo.toXml(cachedAppInfo).toString();
                                versionManager.addCachedApp(xml);
                                Intent cacheIntent = new Intent("com.galtenor.kxqp.action.update.cacheap");
                                context.sendBroadcast(cacheIntent);
                            }
                        }
                        AppListHelper.releaseCache();
                    } catch (Exception ignored) {
                    }
                }
            }.start();

            new HashMap<String, String>();
            // Sent right away with the package name extra, without waiting for the worker thread.
            Intent iconPackageIntent = new Intent(context.getPackageName() + ".iconPackage.installed");
            iconPackageIntent.putExtra("packageName", packageName);
            context.sendBroadcast(iconPackageIntent);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Uri packageStr = intent.getData();
            final String packagename = packageStr.getSchemeSpecificPart();
            if (packagename == null) {
                return;
            }
            // EXTRA_REPLACING is true when the removal is part of an update. In that case nothing
            // is cleaned up, because an ACTION_PACKAGE_ADDED follows.
            final boolean isUpdateDelete = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (isUpdateDelete) {
                return;
            }
            GameUtil.checkGameLib();
            Intent cacheUpdateIntent = new Intent("com.galtenor.kxqp.action.update.cacheap");
            context.sendBroadcast(cacheUpdateIntent);

            Log.v(logTag, "short dele");
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            List<AppEntry> appList = versionManager.getAppList(false);
            int platCount = PlatSdk.getUserCount(appContext);
            for (int i = 1; i < platCount + 1; i++) {
                appList.addAll(versionManager.getAppList(false, i));
            }
            String appName = null;
            int overrideFlag = 0;
            int thirdPartyFlag = 0;
            int type = -1;
            // Every matching entry sends one refresh broadcast. The first displayName becomes
            // appName, and type is taken from the first slot-0 match. The mask rules are the same
            // as for an install, except that the third-party file only has to exist.
            for (AppEntry appEntry : appList) {
                if (packagename.equals(appEntry.packageName)) {
                    Log.d(logTag, "delete app for user list:" + appName);
                    Intent intent1s = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                    intent1s.putExtra("type", VersionManager.REFRESH_TYPE);
                    context.sendBroadcast(intent1s);
                    if (appName == null) {
                        appName = appEntry.displayName;
                    }
                    if (0 == appEntry.status) {
                        if (1 == appEntry.appType) {
                            if (appEntry.appPath != null && appEntry.appPath.contains("game_res/3rd/")) {
                                File file = new File(appEntry.appPath);
                                if (file.exists()) {
                                    thirdPartyFlag |= 1 << appEntry.userIndex;
                                }
                            }
                        } else if (5 == appEntry.appType && 1 == appEntry.flag) {
                            overrideFlag |= 1 << appEntry.userIndex;
                        }
                    }
                    if (appEntry.userIndex == 0 && type == -1) {
                        type = appEntry.appType;
                    }
                }
            }
            // When only third-party slots hold the app, those copies stay and nothing else is
            // cleaned up.
            if (thirdPartyFlag > 0 && overrideFlag == 0) {
                return;
            }
            if (appName != null) {
                com.galtenor.kxqp.util.ShortcutUtil.getInstance().removeShortcut(context, appName);
                int platCount1 = PlatSdk.getUserCount(context);
                // Each override slot gets its own launcher shortcut, named appName plus a suffix
                // from string resource "mate" (slot 0), "mate2" (slot 1), "mate3" (slot 2), and so
                // on. A missing resource (id 0) leaves the suffix empty.
                for (int i = 0; i < platCount1 + 1; i++) {
                    int flag = (overrideFlag >> i) & 1;
                    if (flag == 1) {
                        String suffix = "";
                        int strId = context.getResources().getIdentifier("mate" + (i > 0 ? (i + 1) : ""), "string", context.getPackageName());
                        if (strId != 0) {
                            suffix = context.getResources().getString(strId);
                        }
                        try {
                            Log.d("228launch", "removeShortcut:" + appName + suffix);
                            // Uses the legacy launcher UNINSTALL_SHORTCUT broadcast. The name and
                            // the ShortCutActivity intent identify the shortcut to remove, and any
                            // failure is ignored.
                            Intent remover = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                            remover.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName + suffix);
                            remover.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            launcherIntent.setClass(context, ShortCutActivity.class);
                            remover.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
                            context.sendBroadcast(remover);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            try {
                SharedPreferences sf_platInfo = context.getSharedPreferences("platform",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // A positive count stored under the package name in "platform" is removed, and the
                // call returns before entries, copies or notifications are touched.
                if (sf_platInfo.getInt(packagename, 0) > 0) {
                    sf_platInfo.edit().remove(packagename).commit();
                    return;
                }
                VersionManager versionManager1 = VersionManager.getInstance();
                versionManager1.init(context);
                int platCount2 = PlatSdk.getUserCount(context);
                for (int i = 0; i < platCount2 + 1; i++) {
                    int flag = (overrideFlag >> i) & 1;
                    if (flag == 1) {
                        // Per override slot: with no jar on disk, or a slot-0 type other than 1,
                        // the app state is set to 14 and the slot's entry is removed. Otherwise
                        // the entry stays, with gtype 1 and dstatus 1.
                        File file = new File(versionManager1.getJarPath(packagename));
                        if (!file.exists() || type != 1) {
                            GSUtil.setAppState(context.getApplicationContext(), packagename, 14);
                            VersionManager.getInstance().removeApp(packagename, i);
                        } else {
                            Map<String, String> extras = new HashMap<String, String>();
                            extras.put("gtype", String.valueOf(1));
                            extras.put("dstatus", String.valueOf(1));
                            versionManager1.updateAppInfo("", packagename, extras, versionManager1.getUserKey(i));
                        }
                    }
                }

                if (!isUpdateDelete) {
                    // Without the game library, the removal is deferred as what 1 with arg1 2 and
                    // arg2 carrying the override mask. removeMessages(1) also drops any queued
                    // deferred install.
                    if (GameUtil.isGameLibLoaded()) {
                        removeFromPlatforms(packagename, overrideFlag);
                        GSUtil.removeAppData(appContext, packagename);
                    } else {
                        messageHandler.removeMessages(1);
                        Message msg1 = messageHandler.obtainMessage(1);
                        msg1.obj = packagename;
                        msg1.arg1 = 2;
                        msg1.arg2 = overrideFlag;
                        messageHandler.sendMessage(msg1);
                    }
                }
                Intent intent1s = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                intent1s.putExtra("type", VersionManager.REFRESH_TYPE);
                context.sendBroadcast(intent1s);
                // Marks the package through updateAppStatus(pkg, 1, 5, null). Notifications 986
                // and 987 are cancelled once no updates remain.
                VersionManager.getInstance().updateAppStatus(packagename, 1, 5, null);
                List<AppEntry> updateList = VersionManager.getInstance().getUpdateList();
                if (updateList.size() == 0) {
                    NotificationManager mNoMan = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    mNoMan.cancel(986);
                    mNoMan.cancel(987);
                }


                // Bit 1 (mask 2) of "mode" in the "platform" preferences enables the alarm. The
                // alarm is wanted only when no shortcut titled by the gm_title string exists.
                int wdm = sf_platInfo.getInt("mode", 0);
                int wdmMask = 2;
                int alarmStrId = ResourceProvider.getResources(context).getIdentifier(
                        "gm_title", "string", context.getPackageName());
                boolean isUseAlarm = (wdm & wdmMask) == wdmMask && !GameUtil.hasShortcut(context,
                        context.getString(alarmStrId));
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists. A non-null
                // result means a SHORTCUT_ALARM alarm is already registered, and then none is
                // added.
                boolean isSetSuccess = PendingIntent.getBroadcast(context, 0, new Intent
                        (context.getPackageName() + ".SHORTCUT_ALARM"), PendingIntent.FLAG_NO_CREATE) != null;
                if (isUseAlarm && !isSetSuccess) {
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent
                            (context.getPackageName() + ".SHORTCUT_ALARM"), PendingIntent.FLAG_UPDATE_CURRENT);
                    Random random = new Random();
                    // Picks a delay of 1 to 100 minutes. For delta 37 the alarm is set 37*60*1000
                    // = 2,220,000 ms from now. The largest value, 6,000,000, fits in an int. RTC
                    // does not wake a sleeping device.
                    int delta = random.nextInt(100) + 1;
                    long delay = System.currentTimeMillis() + delta * 60 * 1000;
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).
                            set(AlarmManager.RTC, delay, pi);
                }
            } catch (Exception e) {
                Log.d(logTag, "e:" + e);
            }

        } else if (intent.getAction().equals(context.getPackageName() + ".SHORTCUT_ALARM")) {
            onShortcutAlarm(context);

        } else if (intent.getAction().equals(context.getPackageName() + ".action.notifystatus")) {
            // A state extra of 1 selects STATE_ON. Any other value, or a missing extra (read as
            // 0), selects STATE_OFF.
            String pkname = intent.getStringExtra("appInfo");
            int oldState = intent.getIntExtra("state", 0);
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(context);
            versionManager.setNotifyState(pkname, oldState == 1 ? VersionManager.STATE_ON : VersionManager.STATE_OFF);
        }
    }

    public void onShortcutAlarm(Context context) {

    }
}

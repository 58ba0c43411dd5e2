/*
 * Singleton that runs the follow-up work after a package is installed. whenInstalled checks that
 * the app's apk and obb are present, broadcasts list refreshes, reports a statistic for apps the
 * user clicked to download, shows or cancels the install notification, then clears older apk and
 * obb files. The obb cleanup in removeUnuseObbs compares version numbers in file names in the
 * package's obb directory against versions read from InitialData and from the installed package.
 * It then passes each older version to PlatSdk.checkObbFiles. Both work methods are marked to run
 * on a child thread.
 */
package com.galtenor.kxqp.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.annotation.ChildThread;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.multi.down.light.db.FreeInstallGameInfo;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序的统一管理类，包括apk、数据、obb
 */
public class AppManager {

    /**
     * Holds the application context set once by getInstance, which is not the context passed to
     * whenInstalled.
     */
    private Context context;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static AppManager sInstance;

    private AppManager(Context context) {
        this.context = context;
    }

    public static AppManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppManager.class) {
                if (sInstance == null) {
                    // Only the first caller's context is used, and its application context is
                    // stored so an Activity passed in is not kept by the singleton.
                    sInstance = new AppManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }


    /**
     * 应用安装完成后的处理：刷新列表、统计、通知，并清理旧的apk和obb
     */
    @ChildThread
    public void whenInstalled(Context context, GaltenorAppInfo galtenorAppInfo, String from) {
        // Work runs only when the apk is installed and no obb is missing; otherwise nothing is
        // refreshed or cleaned and only an error is logged.
        if (galtenorAppInfo != null && galtenorAppInfo.haveApkInstalled() && !galtenorAppInfo.loseObb()) {
            Log.d("AppManager", "AppManager/whenInstalled: " + galtenorAppInfo.getAppPackageName() +
                    "\t" + galtenorAppInfo.getVersionCode() + "\t" + from);
            //刷新我的游戏游戏列表
            context.sendBroadcast(new Intent(context.getPackageName() + "refresh_updatedata"));
            // The user action report below is sent only for packages found in the click-download
            // set from ResponseData.
            Set<String> clickDownloadPkgSet = ResponseData.getClickDownloadPkg(context);
            if (clickDownloadPkgSet.contains(galtenorAppInfo.getAppPackageName())) {
                StatisticsGS.getInstance().uploadUserAction(context, 91, galtenorAppInfo.getAppPackageName());
            }
            // The action is this app's own package name plus REFESH_APP_LIST, and the extra names
            // the installed package for the receivers.
            Intent intent = new Intent(context.getPackageName() + VersionManager.REFESH_APP_LIST);
            intent.putExtra("installingPackageName", galtenorAppInfo.getAppPackageName());
            context.sendBroadcast(intent);

            int cType = GameTypeHelper.getInstance().getMainType(galtenorAppInfo.getAppPackageName());
            // The success notification needs all four conditions: PluginUtil.getIndexOfPkg returns
            // -1, the name lacks "android.autoinstalls", canNotificationCompletedType accepts the
            // main type, and isAbnormalApp is false. Failing any one cancels the install
            // notification instead.
            boolean allow = PluginUtil.getIndexOfPkg(galtenorAppInfo.getAppPackageName()) == -1 &&
                (!galtenorAppInfo.getAppPackageName().contains("android.autoinstalls")) &&
                    GameTypeHelper.getInstance().canNotificationCompletedType(cType) &&
                        !PluginUtil.isAbnormalApp(galtenorAppInfo.getAppPackageName());
            if (allow) {
                NotificationHelper.getInstance().gameInstallSuccess(context, galtenorAppInfo);
            }else {
                //取消安装通知
                NotificationHelper.getInstance().cancelInstallNotification(context,galtenorAppInfo);
            }
            //删除私有目录下对应app的老文件
            PathUtil.removeOldApk(context, galtenorAppInfo.getAppPackageName(), galtenorAppInfo.getPath());
            // remove unuse obbs
            removeUnuseObbs(context, galtenorAppInfo.getAppPackageName(), galtenorAppInfo.getVersionCode());

            // Runs last, after the file cleanup; the uid is passed as a decimal string.
            FreeInstallGameInfo.unInstall(context, galtenorAppInfo.getAppPackageName(), "" + galtenorAppInfo.getUid());
        } else {
            Log.e("AppManager", "whenInstalled: no installed " + galtenorAppInfo + "\t" + from);
        }
    }

    /**
     * Does nothing when verCode is 0 or negative. Main and patch obb versions come from
     * InitialData. If both are 0, or either is above the installed package's versionCode, nothing
     * is passed on.
     */
    @ChildThread
    private void removeUnuseObbs(Context context, String packageName, long verCode) {
        if (verCode > 0) {
            InitialData initialData = InitialData.getInstance(context);
            // A null record leaves both versions at 0, which ends the method at the check below.
            GaltenorAppInfo data = initialData.findAppInfo(-1, 0, packageName);//初始化一次游戏管理数据
            long mainVer = 0L;
            long patchVer = 0L;
            Log.d("AppManager", "removeUnuseObbs: " + verCode);
            if (data != null) {
                mainVer = data.mainObbVer;
                patchVer = data.patchObbVer;
                Log.d("AppManager", "removeUnuseObbs: " + mainVer + "\t" + patchVer);
            }
            // With both versions at 0 there is no threshold to compare file versions against.
            if (mainVer == 0 && patchVer == 0) {
                Log.e("AppManager", "removeUnuseObbs: version maybe error,not remove");
                return;
            }
            //有native版本应该是不能判断的
            try {
                // Stops when a recorded obb version is newer than the installed apk. If the
                // package is not found, the exception is swallowed and the scan goes on.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null && (mainVer > packageInfo.versionCode || patchVer > packageInfo.versionCode)) {
                    Log.d("AppManager", "removeUnuseObbs: has native apk , can't judage " + mainVer + "\t"
                            + patchVer + "\t" + packageInfo.versionCode);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

            String obbPath = PathUtil.getObbPath(context, packageName);
            String[] oldObbPaths = null;
            String[] types = new String[]{"main", "patch"};
            long oldMainVer = 0L;
            long oldPatchVer = 0L;
            File obbDir = new File(obbPath);
            Set<Long> oldMainVers = new HashSet<>(5);
            Set<Long> oldPatchVers = new HashSet<>(5);
            // A missing directory or a null list() result leaves both sets empty, so no version is
            // passed on at the end.
            if (obbDir.isDirectory() && (oldObbPaths = obbDir.list()) != null) {
                StringBuilder sb = new StringBuilder();
                // Builds a pattern of the form (main|patch)\.(\d+)\.<package>\.obb. For package
                // com.a.b, the file main.120.com.a.b.obb gives group 1 "main" and group 2 "120".
                sb.append("(").append(types[0]).append("|").append(types[1]).append(")").append("\\.").
                        append("(\\d+)\\.");
                sb.append(packageName).append("\\.").append("obb");
                String regex = sb.toString();
                Pattern pattern = Pattern.compile(regex);
                for (int i = 0; i < oldObbPaths.length; i++) {
                    Matcher matcher = pattern.matcher(oldObbPaths[i]);
                    if (matcher.matches() && !TextUtils.isEmpty(matcher.group(2))) {
                        long version = Long.parseLong(matcher.group(2));
                        String type = matcher.group(1);
                        if (TextUtils.equals(types[0], type)) {
                            // When a type's known version is 0, the lowest file version of that
                            // type is tracked instead of collecting old ones.
                            if (mainVer == 0) {//版本为0，找出最低版本
                                if (oldMainVer == 0 || version < oldMainVer) {
                                    oldMainVer = version;
                                }
                            } else {//低于当前版本的加入需删除的集合
                                if (mainVer > version) {
                                    oldMainVers.add(version);
                                }
                            }
                        } else if (TextUtils.equals(types[1], type)) {
                            if (patchVer == 0) {//版本为0，找出最低版本
                                if (oldPatchVer == 0 || version < oldPatchVer) {
                                    oldPatchVer = version;
                                }
                            } else {//低于当前版本的加入需删除的集合
                                if (patchVer > version) {
                                    oldPatchVers.add(version);
                                }
                            }
                        }
                    }
                }
            }

            // A lowest found version replaces a zero known version, so the cutoff below falls back
            // to what is on disk.
            if (oldMainVer != 0) {
                mainVer = oldMainVer;
            }
            if (oldPatchVer != 0) {
                patchVer = oldPatchVer;
            }

            // ver is the cutoff: the single nonzero version, or the lower of the two. For example,
            // mainVer 120 and patchVer 110 give 110.
            long ver = 0L;
            if (mainVer == 0 && patchVer != 0) {
                ver = patchVer;
            } else if (patchVer == 0 && mainVer != 0) {
                ver = mainVer;
            } else {//在都不为0的情况下取最小值
                ver = Math.min(mainVer, patchVer);
            }

            Log.d("AppManager", "removeUnuseObbs: " + ver);
            // Merging into one set drops duplicates, so a version found as both main and patch is
            // passed only once.
            if (!oldPatchVers.isEmpty()) {
                oldMainVers.addAll(oldPatchVers);
            }
            if (!oldMainVers.isEmpty()) {
                for (Long version : oldMainVers) {
                    // Only versions below the cutoff are passed. Example: with known main 120,
                    // patch 110 and files main.100 and patch.100, both sets hold 100 and ver is
                    // 110, so checkObbFiles runs once with 100. A file main.115 would be collected
                    // but kept, since 115 is not below 110.
                    if (version < ver) {
                        Log.d("AppManager", "removeUnuseObbs " + packageName + "\t" + version + "\t" + ver);
                        PlatSdk.checkObbFiles(context, packageName, version);
                    }
                }
            }
        }
    }
}

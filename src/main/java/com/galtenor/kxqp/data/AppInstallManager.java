/*
 * After an app installs, onInstalled checks that it really is installed with its obb present. It
 * then broadcasts a refresh intent and an installing intent, both named with the host package name
 * as a prefix. Next it shows or cancels a notification depending on the package's type, calls
 * PathUtil.removeOldApk, and cleans up obb versions. Last, it calls
 * FreeInstallInfo.uninstallIfRecorded. The obb cleanup works out the lowest obb version still
 * needed, from the catalog's main and patch versions and the files on disk. Every older candidate
 * version is handed to PlatSdk.checkObbFiles. The manager is a lazily created singleton that holds
 * the application context.
 */
package com.galtenor.kxqp.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.multi.down.store.FreeInstallInfo;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 统一处理app安装后的一些动作。<br/>
 * {@link AppInstallManager#onInstalled(Context, GaltenorAppInfo, String)}<br/>
 */
public class AppInstallManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile AppInstallManager instance;
    private Context appContext;

    private AppInstallManager(Context context) {
        appContext = context;
    }

    /**
     * 获取AppInstallManager
     */
    public static AppInstallManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AppInstallManager.class) {
            if (instance == null) {
                // The application context is stored, so the singleton does not keep the caller's
                // Activity alive.
                instance = new AppInstallManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     *
     * 单一独立的app安装完成之后，做以下几件事情。
     *
     * <ul>
     * <li>发送刷新广播，以刷新下载界面的已安装/正在下载状态</li>
     * <li>发送广播，刷新正在安装弹窗</li>
     * <li>显示安装完毕通知，或取消安装通知</li>
     * <li>清理旧的apk</li>
     * <li>清理旧的obb</li>
     * </ul>
     *
     * <p>
     *     注意：发送的不是顺序广播，广播的顺序和方法本身的顺序不一定一致
     * </p>
     *
     * @param info 安装后的app信息
     * @param from  该app安装的来源，仅用于日志
     */
    public void onInstalled(Context context, GaltenorAppInfo info, String from) {
        // Nothing is broadcast or cleaned when info is null, its apk is not installed, or loseObb
        // reports true.
        if (info == null || !info.haveApkInstalled() || info.loseObb()) {
            Log.e("AppManager", "whenInstalled: no installed " + info + "\t" + from);
            return;
        }
        Log.d("AppManager", "AppManager/whenInstalled: " + info.getAppPackageName() + "\t" + info.getVersionCode() + "\t" + from);
        context.sendBroadcast(new Intent(context.getPackageName() + "refresh_updatedata"));
        ResponseData.getClickDownloadPkg(context).contains(info.getAppPackageName());

        Intent installingIntent = new Intent(context.getPackageName() + VersionManager.installingAction);
        installingIntent.putExtra("installingPackageName", info.getAppPackageName());
        context.sendBroadcast(installingIntent);

        GameTypeHelper gameTypeConvert = GameTypeHelper.getInstance();
        int typeValue = gameTypeConvert.getMainType(info.getAppPackageName());
        boolean isPlugin = PluginUtil.getPluginIndex(info.getAppPackageName()) != -1;
        boolean isAutoInstall = info.getAppPackageName().contains("android.autoinstalls");

        // The done notification is shown only for packages that are not plugins, auto-installs or
        // web packages and whose main type passes isMainType0256. Every other case cancels the
        // install notification.
        if (!isPlugin && !isAutoInstall && gameTypeConvert.isMainType0256(typeValue) && !PluginUtil.isWebPackage(info.getAppPackageName())) {
            NotificationHelper notificationHelper = NotificationHelper.getInstance();
            notificationHelper.showInstallDoneNotification(context, info);
        } else {
            NotificationHelper.getInstance().cancelInstallNotification(context, info);
        }

        PathUtil.removeOldApk(context, info.getAppPackageName(), info.getPath());
        removeUnusedObbs(context, info.getAppPackageName(), info.getVersionCode());

        FreeInstallInfo.uninstallIfRecorded(context, info.getAppPackageName(), "" + info.getUid());
    }

    private void removeUnusedObbs(Context context, String packageName, long versionCode) {
        //删除旧的obb， 同包名不同版本
        if (versionCode > 0) {
            // The catalog entry supplies the expected main and patch obb versions. A missing entry
            // leaves both at 0, which stops the cleanup just below.
            GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, 0, packageName);
            Log.d("AppManager", "removeUnuseObbs: " + versionCode);
            long updatingMainObbVer = 0;
            long updatingPatchObbVer = 0;
            if (appInfo != null) {
                updatingMainObbVer = appInfo.mainObbVer;
                updatingPatchObbVer = appInfo.patchObbVer;
                Log.d("AppManager", "removeUnuseObbs: " + updatingMainObbVer + "\t" + updatingPatchObbVer);
            }
            //如果两个都为0，则版本号的更新可能存在问题，不做删除操作
            if (updatingMainObbVer == 0 && updatingPatchObbVer == 0) {
                Log.e("AppManager", "removeUnuseObbs: version maybe error,not remove");
                return;
            }
            //如果系统中已安装该游戏，且obb版本高于系统安装的版本，则不清理
            try {
                context.getPackageManager();
                PackageInfo nativePackageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                if (nativePackageInfo != null) {
                    if (updatingMainObbVer > nativePackageInfo.versionCode ||
                            updatingPatchObbVer > nativePackageInfo.versionCode) {
                        Log.d("AppManager", "removeUnuseObbs: has native apk , can't judage " + updatingMainObbVer + "\t"
                                + updatingPatchObbVer + "\t" + nativePackageInfo.versionCode);
                        return;
                    }
                }
            } catch (Exception e) {
            }
            String obbPath = PathUtil.getObbPath(context, packageName);
            File obbDir = new File(obbPath);
            HashSet<Long> unuseMainObbList = new HashSet<>(5);
            HashSet<Long> unusePatchObbList = new HashSet<>(5);
            long obbInUseMain = 0;
            long obbInUsePatch = 0;
            if (obbDir.isDirectory()) {
                String[] fileNames = obbDir.list();
                if (fileNames != null) {
                    // Matches names such as main.<digits>.<package>.obb. Group 1 is the type and
                    // group 2 the version.
                    Pattern pattern = Pattern.compile("(main|patch)\\.(\\d+)\\." + packageName + "\\.obb");
                    for (int i = 0; i < fileNames.length; i++) {
                        Matcher matcher = pattern.matcher(fileNames[i]);
                        if (matcher.matches() && !TextUtils.isEmpty(matcher.group(2))) {
                            long verCode = Long.parseLong(matcher.group(2));
                            String type = matcher.group(1);
                            if (TextUtils.equals("main", type)) {
                                // When the catalog has no main version, the smallest main version
                                // on disk is treated as in use and nothing is collected. Otherwise
                                // only versions strictly below the catalog version become
                                // candidates.
                                if (updatingMainObbVer == 0) {
                                    if (obbInUseMain == 0 || verCode < obbInUseMain) {
                                        obbInUseMain = verCode;
                                    }
                                } else {
                                    if (updatingMainObbVer > verCode) {
                                        unuseMainObbList.add(verCode);
                                    }
                                }
                            } else if (TextUtils.equals("patch", type)) {
                                // The patch files follow the same rule against the catalog's patch
                                // version.
                                if (updatingPatchObbVer == 0) {
                                    if (obbInUsePatch == 0 || verCode < obbInUsePatch) {
                                        obbInUsePatch = verCode;
                                    }
                                } else {
                                    if (updatingPatchObbVer > verCode) {
                                        unusePatchObbList.add(verCode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (obbInUseMain != 0) {
                updatingMainObbVer = obbInUseMain;
            }

            if (obbInUsePatch != 0) {
                updatingPatchObbVer = obbInUsePatch;
            }

            // This combines main and patch into one threshold. Both cannot be 0 here, because that
            // case returned earlier. If only main is 0 it takes patch's value; if both are set the
            // lower one wins. For example, main 130 and patch 120 give 120.
            if (updatingMainObbVer == 0 && updatingPatchObbVer != 0) {
                updatingMainObbVer = updatingPatchObbVer;
            } else if (updatingMainObbVer != 0 && updatingPatchObbVer == 0) {
                //没有patch版本时，保持main版本不变
            } else {
                updatingMainObbVer = Math.min(updatingMainObbVer, updatingPatchObbVer);
            }
            Log.d("AppManager", "removeUnuseObbs: " + updatingMainObbVer);

            if (!unusePatchObbList.isEmpty()) {
                //合并main和patch中待清理的版本
                unuseMainObbList.addAll(unusePatchObbList);
            }
            if (!unuseMainObbList.isEmpty()) {
                for (Long obbVer : unuseMainObbList) {
                    // Only candidates below the combined threshold are passed on. For example,
                    // catalog main 130 and patch 120 with main.100, main.125 and patch.110 on disk
                    // give candidates {100, 125, 110} and threshold 120, so 100 and 110 go to
                    // checkObbFiles and 125 is kept.
                    if (obbVer < updatingMainObbVer) {
                        Log.d("AppManager", "removeUnuseObbs " + packageName + "\t" + obbVer + "\t" + updatingMainObbVer);
                        PlatSdk.checkObbFiles(context, packageName, obbVer.longValue());
                    }
                }
            }
        }
    }
}

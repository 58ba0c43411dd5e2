/*
 * Handles a game's APK: it reads the version already installed on the device, hands a newer APK to
 * the local installer, decides whether an app record needs installing, copies server game
 * attributes into an app record and, if asked, into its database row, and rebuilds an app's icon
 * from its APK. installToLocal2 relies on getNativePackageInfo2 returning null rather than
 * throwing, so a package that is not installed counts as older than any APK. refreshAppIcon uses
 * getSplitApkPaths when the stored path is a directory of split APKs. All methods are static and
 * share no state.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallHelper {

    /**
     * Any exception from the native lookup, not only a missing package, yields null, and callers
     * read null as "not installed".
     */
    public static PackageInfo getNativePackageInfo2(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
        } catch (Exception e) {
            // catch Exception, not only NameNotFoundException.
        }
        return packageInfo;
    }

    /**
     * 安装到本地
     */
    public static void installToLocal2(Context context, String packageName, String path) {
        LogUtil2.i("InstallHelper", "InstallHelper/installToLocal() called with: thread = 【" +
                Thread.currentThread() + "】, context = 【" + context + "】, pkgName = 【" + packageName + "】, path = 【" + path + "】");
        // A null or empty path ends the call after the log line, with no install.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A path that does not exist is skipped with no message.
        if (file.exists()) {
            //获取本地安装信息
            PackageInfo localPackageInfo = getNativePackageInfo2(context, packageName);
            //获取Apk包安装信息
            PackageInfo packageInfo = GSUtil.getPackageInfoFromApk(context, path);
            Log.d("InstallHelper", "packageInfo: " + packageInfo + " localPackageInfo: " + localPackageInfo);
            // An APK that can't be parsed yields null and stops here, before any version
            // comparison.
            if (packageInfo == null) {
                return;
            }
            if (localPackageInfo != null) {
                // Only upgrades go on: with installed versionCode 5, an APK of 5 or 4 returns here
                // and an APK of 6 continues. With nothing installed, any readable APK continues.
                if (packageInfo.versionCode <= localPackageInfo.versionCode) {
                    return;
                }
            }
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = packageInfo.applicationInfo;
            // The label comes from the APK file through its parsed ApplicationInfo, because the
            // package may not be installed at all.
            CharSequence label = PlatSdkHelper.getAppName(context, path, pm, info);
            CommonUtil.installApkToLocal(context, path, label, packageName);
        }
    }

    /**
     * Returns true for an empty path. Otherwise it returns false when the record is not marked
     * installed or when the APK at the path passes PlatSdkHelper.isApkValid. It returns true only
     * for an installed record whose APK check fails.
     */
    public static boolean needsInstall(Context context, GaltenorAppInfo appInfo) {
        if (TextUtils.isEmpty(appInfo.getPath())) {
            return true;
        }
        File file = new File(appInfo.getPath());
        if (!appInfo.isInstalled() || PlatSdkHelper.isApkValid(context, file.getPath())) {
            return false;
        }
        return true;
    }

    /**
     * 根据服务器返回的游戏属性更新BI参数，needWriteDb为true时同步写入数据库
     */
    public static void updateBiParams(final Context context, final GaltenorAppInfo appInfo, final GameAttrsRequest request, final GameAttrsResponse response, final boolean needWriteDb) {
        if (appInfo.biParamsHas()) {
            return;
        }
        // A request marked null or an empty response ends the update and leaves appInfo unchanged.
        if (request.isNull() || GameBeanUtil.isNullBean(response)) {
            return;
        }
        final String pkg = appInfo.getAppPackageName();
        List<GameAttrsResponse.PkgsBean> pkgs = response.getPkgs();
        GameAttrsResponse.PkgsBean bean = null;
        // The first non-null entry whose package equals appInfo's wins, and later duplicates are
        // ignored.
        for (GameAttrsResponse.PkgsBean pkgsBean : pkgs) {
            if (pkgsBean != null && TextUtils.equals(pkg, pkgsBean.getPkg())) {
                bean = pkgsBean;
                break;
            }
        }
        if (bean == null) {
            return;
        }
        // Each of the four flags below becomes true only when its field on appInfo was changed,
        // and the flags later choose which columns are copied into the stored row.
        boolean noCircleId = false;
        String udid = bean.getDatafinder_game_id();
        // An empty server value never overwrites; only a non-empty id that differs is copied.
        if (!TextUtils.isEmpty(udid) && !udid.equals(appInfo.datafinder_game_id)) {
            appInfo.datafinder_game_id = bean.getDatafinder_game_id();
            noCircleId = true;
        }

        boolean noUpdateTime = false;
        String updateTime = bean.getAppUpdateTime();
        if (!TextUtils.isEmpty(updateTime) && !updateTime.equals(appInfo.appUpdateTime)) {
            appInfo.appUpdateTime = bean.getAppUpdateTime();
            noUpdateTime = true;
        }

        boolean noGameTag = false;
        // Business type and game tag change together. A differing business type alone also copies
        // the tag, even when the tag is empty.
        if (bean.getBusinessType() != appInfo.isLy || (!TextUtils.isEmpty(bean.getGameTag()) && !bean.getGameTag().equals(appInfo.game_tag))) {
            appInfo.isLy = bean.getBusinessType();
            appInfo.game_tag = bean.getGameTag();
            noGameTag = true;
        }

        boolean noServerVc = false;
        //这个字段是值服务器上资源apk的版本号，用于判断本地的资源是否需要更新
        int apk_update_version = bean.getApk_update_version();
        // Zero or negative server versions are ignored. For example, server 12 with local serverVc
        // 10 sets serverVc to 12, while 0 leaves it alone.
        if (apk_update_version > 0 && appInfo.serverVc != apk_update_version) {
            appInfo.serverVc = apk_update_version;
            noServerVc = true;
        }
        // With needWriteDb false, only the in-memory appInfo changes.
        if (!needWriteDb) {
            return;
        }
        if (noCircleId || noUpdateTime || noServerVc || noGameTag) {
            final boolean finalNoCircleId = noCircleId;
            final boolean finalNoUpdateTime = noUpdateTime;
            final boolean finalNoServerVc = noServerVc;
            final boolean finalNoGameTag = noGameTag;
            // The row is read and written in one transaction, so the update starts from the row's
            // current stored state rather than from the passed-in object.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // If no row exists for the package, nothing is written; this path never
                    // inserts.
                    GaltenorAppInfo dbBean = AppRepository.getInstance(context).getAppByPackage(pkg);
                    if (dbBean == null) {
                        return;
                    }
                    // Only the flagged fields are copied, so every other column keeps its database
                    // value.
                    if (finalNoCircleId) {
                        dbBean.datafinder_game_id = appInfo.datafinder_game_id;
                    }
                    if (finalNoUpdateTime) {
                        dbBean.appUpdateTime = appInfo.appUpdateTime;
                    }
                    if (finalNoServerVc) {
                        dbBean.serverVc = appInfo.serverVc;
                    }
                    if (finalNoGameTag) {
                        dbBean.isLy = appInfo.isLy;
                        dbBean.game_tag = appInfo.game_tag;
                    }
                    AppRepository.getInstance(context).updateApp(dbBean);
                    LogUtil2.d("InstallHelper", String.format("updateBiParams run:thread(%s) appInfo(%s)",
                            Thread.currentThread().getName(), dbBean));
                }
            });
        }
    }

    /**
     * 从APK文件中重新获取图标
     */
    public static void refreshAppIcon(Context context, final GaltenorAppInfo info) {
        if (info == null || StringUtils.isEmpty(info.getAppIconPath())) {
            return;
        }
        File file = new File(info.getAppIconPath());
        if (file.exists()) {
            long lastAccessTime = file.lastModified();
            long now = System.currentTimeMillis();
            // An icon file changed less than 200 ms ago is taken as freshly written and is not
            // rebuilt. A missing icon file always leads to extraction.
            if (now - lastAccessTime < 200) {
                return;
            }
        }

        // The APK is parsed from info.path, while the freshness check above used the icon path.
        final PackageInfo packageInfo = GSUtil.getPackageInfoFromApk(context, info.path);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // The parsed ApplicationInfo needs sourceDir and publicSourceDir pointed at the file so
        // the PackageManager can load icon resources from an APK that is not installed.
        if (Build.VERSION.SDK_INT >= 8) {
            String sourcePath = info.path;
            // For a split install the path is a directory, and base.apk inside it holds the base
            // resources.
            boolean split = PathUtil.isSplitApkPath(context, sourcePath);
            if (split) {
                sourcePath = sourcePath + File.separator + "base.apk";
            }
            final String finalSourcePath = sourcePath;
            applicationInfo.sourceDir = finalSourcePath;
            applicationInfo.publicSourceDir = finalSourcePath;

            // The split directory is scanned only when the icon can't be loaded from base.apk
            // alone. The split paths are then attached so resources stored in splits can be found.
            if (split && pm.getDrawable(info.appPackageName, applicationInfo.icon, applicationInfo) == null) {
                String[] findSplitPaths = getSplitApkPaths(info.path);
                if (findSplitPaths != null) {
                    applicationInfo.splitSourceDirs = findSplitPaths;
                    applicationInfo.splitPublicSourceDirs = findSplitPaths;
                }
            }
        }
        AddGameUtil.saveAppIcon(context, pm, applicationInfo, info.getIconPath());
    }

    /**
     * 获取当前解压之后分包安装目录下的splits的Apk全路径
     */
    private static String[] getSplitApkPaths(String apkPath) {
        // Returns null when the path is not a directory, can't be listed, or holds no split APKs,
        // so callers must check for null; an empty array is never returned.
        File rootFile = new File(apkPath);
        if (!rootFile.isDirectory()) {
            return null;
        }
        File[] apkFiles = rootFile.listFiles();
        if (apkFiles == null) {
            return null;
        }
        List<String> arrayList = new ArrayList();
        for (File temp : apkFiles) {
            // Collects regular files ending in .apk except base.apk, in the order listFiles gives,
            // which is unspecified.
            if (temp.isFile() && temp.getName().endsWith(".apk") && !"base.apk".equals(temp.getName())) {
                arrayList.add(temp.getAbsolutePath());
            }
        }
        String[] paths = null;
        int size = arrayList.size();
        if (size > 0) {
            paths = new String[size];
            for (int i = 0; i < size; i++) {
                paths[i] = arrayList.get(i);
            }
        }
        return paths;
    }
}

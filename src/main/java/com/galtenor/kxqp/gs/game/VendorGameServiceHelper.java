/*
 * Decides which vendor game-service packages installed on the device go with a game kept in
 * GameLibManager, and registers or locates them. All three public methods return early unless the
 * AppExtraBean is non-null and its game-service value is 1. They then walk the values of
 * SERVICE_PACKAGES, asking PackageManagerHelper whether each is installed natively and
 * GameLibManager whether it is already in the library for user 0. applyGameService changes the
 * library, while findGameServicePkg and findGameServicePath only query it, and HashMap iteration
 * order decides which entry counts as first.
 */
package com.galtenor.kxqp.gs.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于查询，创建对应的厂商游戏服务
 */
public class VendorGameServiceHelper {

    /**
     * 厂商与其游戏服务包名的对应表
     */
    static final HashMap<String, String> SERVICE_PACKAGES = new HashMap<String, String>() {
        {
            // Every method here reads only the values; the vendor keys are not matched against
            // anything, and iteration does not follow the order of these put calls.
            put("xiaomi", "com.xiaomi.gamecenter.sdk.service");
            put("huawei", "com.huawei.hwid");
            put("vivo", "com.vivo.sdkplugin");
            put("oppo", "com.oppo.usercenter");
            put("meizu", "com.meizu.gamecenter.service");
            put("samsung", "com.osp.app.signin");
            put("oneplus", "com.heytap.vip");
            put("oneplus2", "com.nearme.gamecenter");
            put("oneplus_old", "com.oneplus.account");
            put("oneplus3", "com.heytap.usercenter");
            put("oneplus4", "com.heytap.htms");
            put("oppo2", "com.oplus.vip");
        }
    };

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Returns 0 for a null bean,
     * for a game-service value other than 1, or after a full pass, and returns 2 when a package
     * needing the assistant platform is found while that platform is not ready.
     */
    synchronized public static int applyGameService(Context context
            , AppExtraBean bean, boolean isValid) {
        if (bean == null) {
            return 0;
        }
        String libName = bean.getPackageName();
        int gs = bean.getGameService();
        //若为0 代表没有需要创建的游戏服务
        if (gs != 1) {
            return 0;
        }
        LogUtil2.d("VendorGameServiceHelper", "setGameService pkg: " + libName + " gs = " + gs);
        for (Map.Entry<String, String> entry : SERVICE_PACKAGES.entrySet()) {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String pkg = entry.getValue();
            GameLibManager libManager = GameLibManager.getInstance();
            // This looks up the game itself, libName, not the service package, so every entry is
            // skipped when the game is not in the library.
            PackageInfo libPkg = TextUtils.isEmpty(pkg) ?
                    null : libManager.queryPackage(0, libName, 0);
            LogUtil2.d("VendorGameServiceHelper", "setGameService libName: " + libName
                    + " manufacturer = " + manufacturer + ", pkg = " + pkg);
            if (!TextUtils.isEmpty(pkg) && libPkg != null) {
                PackageInfo packageInfo = null;
                try {
                    // A throw is treated as the package being absent from the device; packageInfo
                    // stays null and the entry is skipped.
                    packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
                } catch (Exception e) {
                    Log.d("VendorGameServiceHelper", "setGameService not found pkg: " + pkg + ", libName:" + libName);
                }
                if (packageInfo != null) {
                    // Null means the service package is not in the library yet, so the branch
                    // below updates its flags; otherwise the existing-entry branch runs.
                    PackageInfo libPkg2 = libManager.queryPackage(0, pkg, 0);
                    if (libPkg2 == null) {
                        int apkAchType = 0;
                        ApplicationInfo info = packageInfo.applicationInfo;
                        if (info != null) {
                            // apkAchType stays 0 when applicationInfo is null; 0 matches neither 1
                            // nor 2, so the default flag is kept.
                            apkAchType = PlatSdkHelper.getApkArchType(context, info.sourceDir);
                        }
                        Boolean bit64 = ArchCompatManager.getInstance(context).is64Bit();
                        // Default flag; the second value is chosen when device and APK bitness
                        // differ, e.g. bit64 true with apkAchType 1, or bit64 false with
                        // apkAchType 2.
                        int flag = -2147418110;
                        if ((bit64 && apkAchType == 1) ||
                                (!bit64 && apkAchType == 2)) {
                            //启用附属平台
                            flag = -2147155966;
                            LogUtil2.d("VendorGameServiceHelper", "setGameService to assist bit64: " + bit64
                                    + " apkArch = " + apkAchType);
                            //若附属平台未配置好，则不进行安装
                            if (!AssistantAppManager.getInstance(context).isAssistantReady()) {
                                Log.d("VendorGameServiceHelper", "setGameService to assist not installed bit64: " + bit64
                                        + " apkArch = " + apkAchType);
                                // Returning here ends the loop, so entries after this one are not
                                // processed in this call.
                                return 2;
                            }
                        }
                        // A negative result is only logged; on success the service package is
                        // passed to disableApp.
                        int ret = libManager.updatePackageFlags(0, pkg, flag);
                        if (ret < 0) {
                            Log.d("VendorGameServiceHelper", "setGameService libName: " + libName + " -ret = " + ret
                                    + ", pkg = " + pkg + ", sourceDir = " + ((info != null) ? info.sourceDir : "null"));
                        } else {
                            LogUtil2.d("VendorGameServiceHelper", " setGameService pkg:" + pkg + ", acc = false");
                            ProcessManager.getInstance().disableApp(pkg);
                        }

                        LogUtil2.d("VendorGameServiceHelper", "setGameService libName: " + libName + " ret = " + ret +
                                ", pkg = " + pkg + ", sourceDir = " + ((info != null) ? info.sourceDir : "null"));
                    } else {
                        LogUtil2.d("VendorGameServiceHelper", "setGameService exists libName: " + libName + " pkg = " + pkg);
                        // Only when isValid is true, and only if the package is not locked, is it
                        // released and passed to disableApp.
                        if (isValid) {
                            boolean accessLocked = libManager.isPackageLocked(0, pkg);
                            LogUtil2.d("VendorGameServiceHelper", " setGameService exists pkg:" + pkg + ", acc = false,cacc = " + accessLocked);
                            if (!accessLocked) {
                                libManager.releasePackage(0, pkg);
                                ProcessManager.getInstance().disableApp(pkg);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first service package, in map iteration order, that is installed on the device
     * but absent from the library, or null when the bean is null or its game-service value is not
     * 1.
     */
    public static String findGameServicePkg(Context context
            , AppExtraBean bean) {
        if (bean == null) {
            return null;
        }
        String libName = bean.getPackageName();
        int gs = bean.getGameService();
        //若为0 代表没有需要创建的游戏服务
        if (gs != 1) {
            return null;
        }
        String servicePkg = null;
        for (Map.Entry<String, String> entry : SERVICE_PACKAGES.entrySet()) {
            String pkg = entry.getValue();
            // Assigned before any check, so if no entry matches, the loop ends with the last
            // visited value rather than null.
            servicePkg = pkg;
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = PackageManagerHelper.getInstance(context)
                        .getNativePackageInfo(pkg, 0);
            } catch (Exception e) {
                LogUtil2.d("VendorGameServiceHelper", "getGameServicePkg not found pkg: "
                        + pkg + ", libName:" + libName);
            }
            if (pkgInfo == null) {
                continue;
            }
            GameLibManager libManager = GameLibManager.getInstance();
            // The isEmpty guard only matters for an empty map value; none of the current values is
            // empty.
            PackageInfo libPackageInfo = TextUtils.isEmpty(pkg) ?
                    null : libManager.queryPackage(0, pkg, 0);
            if (!TextUtils.isEmpty(pkg) && libPackageInfo == null) {
                break;
            }
        }
        return servicePkg;
    }

    /**
     * Same search as findGameServicePkg, but returns the matching package's APK path, sourceDir,
     * and null when nothing matches or the match has no applicationInfo.
     */
    public static String findGameServicePath(Context context
            , AppExtraBean bean) {
        if (bean == null) {
            return null;
        }
        String libName = bean.getPackageName();
        int gs = bean.getGameService();
        //若为0 代表没有需要创建的游戏服务
        if (gs != 1) {
            return null;
        }
        String pkg = "";
        PackageInfo pkgInfo = null;
        for (Map.Entry<String, String> entry : SERVICE_PACKAGES.entrySet()) {
            pkg = entry.getValue();
            try {
                pkgInfo = PackageManagerHelper.getInstance(context)
                        .getNativePackageInfo(pkg, 0);
            } catch (Exception e) {
                LogUtil2.d("VendorGameServiceHelper", "getGameServicePath not found pkg: " + pkg
                        + ", libName:" + libName);
                // pkgInfo lives outside the loop, so after a throw it would otherwise still hold
                // the previous entry's info and be treated as this package.
                pkgInfo = null;
            }
            if (pkgInfo == null) {
                continue;
            }
            GameLibManager libManager = GameLibManager.getInstance();
            PackageInfo libPackageInfo = libManager.queryPackage(0, pkg, 0);
            if (libPackageInfo == null) {
                return pkgInfo.applicationInfo != null ? pkgInfo.applicationInfo.sourceDir : null;
            }
        }
        return null;
    }
}

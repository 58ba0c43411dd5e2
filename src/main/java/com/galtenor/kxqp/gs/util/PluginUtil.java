/*
 * Provides static helpers that map a fixed set of helper and Google service packages to plugin
 * indexes, groups, asset jars and version keys, and that decide which of them are installed,
 * complete or due for download. The completion checks read the app records from InitialData or
 * AppRepository and keep each package whose APK path exists and that GameLibManager or
 * assumeGameInstalled reports as installed. They then count indexes 0 to 10, where indexes 4, 5
 * and 9 count as present when the SDK level or device model skips them. scanPluginInstallState
 * gives each InstallInfo an installType and turns it into download state, counters and an install
 * list; startPendingDownloads then prepares resume ranges for the entries marked for download.
 * Other helpers keep flags in SharedPreferences files, read APK signatures with a size-based
 * cache, and forward alias names to these checks.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.InstallInfo;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.download.GoogleAppInfo;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no mutable state: every method is static and reads what it needs from the context, the
 * package managers, the app repositories or preferences files.
 */
public class PluginUtil {

    public static final String[] GOOGLE_PLUGIN_PACKAGES = {"com.google.android.gms",
                                                            "com.google.android.gsf",
                                                            "com.google.android.gsf.login",
                                                            "com.google.android.play.games"};

    /**
     * The packages isGoogleCorePackagesEnabled requires to be both present and enabled in the
     * native package cache.
     */
    public static final String[] GOOGLE_CORE_PACKAGES = {
            "com.google.android.gms",
            "com.google.android.gsf"
    };

    /** The plugin index of the package (getPluginIndex); -1 when it is no plugin. */
    public static int getPluginType(String pkgName) {
        return getPluginIndex(pkgName);
    }

    /**
     * Maps a package name to its fixed plugin index and is the inverse of getPluginPackage for
     * indexes 0 to 11. Both backup package names map to 5, while getPluginPackage(5) returns only
     * the one that matches the SDK level. Null and unknown names return -1, which isPluginPackage,
     * isRegisteredPlugin, isB64Eligible and getPluginGroupOfIndex all read as "not a plugin".
     */
    public static int getPluginIndex(String pkgName) {
        if (TextUtils.equals(pkgName, "com.mibelor.android.vending")) {
            return 1;
        } else if (TextUtils.equals(pkgName, "com.android.providers.downloads")) {
            return 8;
        } else if (TextUtils.equals(pkgName, "com.exce.wv")) {
            return 0;
        } else if (TextUtils.equals(pkgName, "com.google.android.backup")
                || TextUtils.equals(pkgName, "com.google.android.backuptransport")) {
            return 5;
        } else if (TextUtils.equals(pkgName, "com.google.android.play.games")) {
            return 7;
        } else if (TextUtils.equals(pkgName, "com.google.android.gsf")) {
            return 6;
        } else if (TextUtils.equals(pkgName, "com.google.android.gsf.login")) {
            return 4;
        } else if (TextUtils.equals(pkgName, "com.android.vending")) {
            return 2;
        } else if (TextUtils.equals(pkgName, "com.google.android.gms")) {
            return 3;
        } else if (TextUtils.equals(pkgName, "com.google.android.instantapps.supervisor")) {
            return 11;
        } else if (TextUtils.equals(pkgName, "com.android.providers.media")) {
            return 9;
        } else if (TextUtils.equals(pkgName, "com.mibelor.safetynet")) {
            return 10;
        } else {
            return -1;
        }
    }

    public static boolean isPluginPackage(String pkgName) {
        return getPluginIndex(pkgName) != -1;
    }

    /**
     * Lists the plugin indexes this device must provide, applying the same three skip rules as the
     * counting loops below. Example: on Android 10 with a device model that doesn't match, 4, 5
     * and 9 are skipped, leaving [0, 1, 2, 3, 6, 7, 8, 10].
     */
    public static List<Integer> getAvailablePluginIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Index 4 (the gsf.login package) is not needed from Android 8.0 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                continue;
            }
            // Index 9 (the media provider) is only needed on the single device model named here;
            // on every other model it is skipped.
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                continue;
            }
            // Index 5 (the backup package) is not needed from Android 10 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                continue;
            }
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * Returns true only if each core package resolves to an ApplicationInfo with enabled set. A
     * missing package, a disabled package or any exception from the cached lookup stops the loop
     * and returns false.
     */
    public static boolean isGoogleCorePackagesEnabled(Context context) {
        for (String pkg : GOOGLE_CORE_PACKAGES) {
            try {
                ApplicationInfo info = PackageManagerHelper.getInstance(context)
                        .getNativeApplicationInfoForceCache(pkg, 0);
                if (info == null
                        || !info.enabled) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The reverse of getPluginIndex. Any index outside 0 to 11 leaves pkg null, so callers
     * comparing against lists get no match rather than an exception.
     */
    public static String getPluginPackage(int pluginIndex) {
        String pkg = null;
        switch (pluginIndex) {
            case 2:
                pkg = "com.android.vending";
                break;
            case 3:
                pkg = "com.google.android.gms";
                break;
            case 0:
                pkg = "com.exce.wv";
                break;
            case 1:
                pkg = "com.mibelor.android.vending";
                break;
            case 5:
                // Above API 18 the backup plugin is the backuptransport package; on older releases
                // it is the backup package. getPluginIndex maps both to 5.
                if (Build.VERSION.SDK_INT > 18) {
                    pkg = "com.google.android.backuptransport";
                } else {
                    pkg = "com.google.android.backup";
                }
                break;
            case 7:
                pkg = "com.google.android.play.games";
                break;
            case 6:
                pkg = "com.google.android.gsf";
                break;
            case 4:
                pkg = "com.google.android.gsf.login";
                break;
            case 8:
                pkg = "com.android.providers.downloads";
                break;
            case 9:
                pkg = "com.android.providers.media";
                break;
            case 11:
                pkg = "com.google.android.instantapps.supervisor";
                break;
            case 10:
                pkg = "com.mibelor.safetynet";
                break;
            default:
                break;
        }
        return pkg;
    }

    /**
     * Membership in a fixed name set. It is narrower than isKnownPackage: the safetynet, web and
     * vip packages of the app are missing here. Null or any other name gives false.
     */
    public static boolean isSupportedPackage(String libName) {
        return (TextUtils.equals(libName, "com.android.providers.downloads")
                || TextUtils.equals(libName, "com.google.android.backup")
                || TextUtils.equals(libName, "com.google.android.backuptransport")
                || TextUtils.equals(libName, "com.google.android.gsf")
                || TextUtils.equals(libName, "com.google.android.gsf.login")
                || TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.google.android.gms")
                || TextUtils.equals(libName, "com.exce.wv")
                || TextUtils.equals(libName, "com.mibelor.android.vending")
                || TextUtils.equals(libName, "com.google.android.instantapps.supervisor")
                || TextUtils.equals(libName, "com.google.android.webview")
                || TextUtils.equals(libName, "android.autoinstalls.config.google.nexus")
                || TextUtils.equals(libName, "com.android.providers.media")
                || TextUtils.equals(libName, "com.google.android.play.games")
                || TextUtils.equals(libName, "com.mibelor.android.browser"));
    }

    public static boolean isAssistedPackage(String libName) {
        return isKnownPackage(libName);
    }

    /**
     * The widest fixed set in this class, which several aliases (isHide, isInternalApp,
     * isReservedPackage, isExtraPlugin, isAssistedPackage) forward to. Null gives false because
     * TextUtils.equals matches null only against null.
     */
    public static boolean isKnownPackage(String libName) {
        return (TextUtils.equals(libName, "com.google.android.gsf.login")
                || TextUtils.equals(libName, "com.google.android.backup")
                || TextUtils.equals(libName, "com.google.android.backuptransport")
                || TextUtils.equals(libName, "com.google.android.gsf")
                || TextUtils.equals(libName, "com.google.android.gms")
                || TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.mibelor.android.vending")
                || TextUtils.equals(libName, "com.google.android.play.games")
                || TextUtils.equals(libName, "com.android.providers.media")
                || TextUtils.equals(libName, "com.android.providers.downloads")
                || TextUtils.equals(libName, "com.exce.wv")
                || TextUtils.equals(libName, "com.google.android.instantapps.supervisor")
                || TextUtils.equals(libName, "android.autoinstalls.config.google.nexus")
                || TextUtils.equals(libName, "com.mibelor.gspace.vip")
                || TextUtils.equals(libName, "com.google.android.webview")
                || TextUtils.equals(libName, "com.mibelor.safetynet")
                || TextUtils.equals(libName, "com.mibelor.web")
                || TextUtils.equals(libName, "com.mibelor.android.browser"));
    }

    public static boolean isVendingOrGamesPackage(String libName) {
        return TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.google.android.play.games")
                || TextUtils.equals(libName, "com.mibelor.android.vending")
                || TextUtils.equals(libName, "com.exce.wv")
                || TextUtils.equals(libName, "com.mibelor.gspace.vip");
    }

    /**
     * Builds a new array on each call, so a caller may change the result without affecting
     * isLocalPluginPackage, which checks the same four names on its own.
     */
    public static String[] getLocalPluginPackages() {
        return new String[]{"com.mibelor.android.vending",
                            "com.exce.wv",
                            "com.mibelor.safetynet",
                            "com.android.providers.downloads"};
    }

    public static boolean isLocalPluginPackage(String pkgName) {
        return (TextUtils.equals(pkgName, "com.mibelor.android.vending")
                || TextUtils.equals(pkgName, "com.exce.wv")
                || TextUtils.equals(pkgName, "com.mibelor.safetynet")
                || TextUtils.equals(pkgName, "com.android.providers.downloads"));
    }

    /**
     * Names the asset jar that copyAssetJar copies for a locally bundled plugin. Any other package
     * gives null, and a null pkgName throws NullPointerException because Java's switch on a String
     * dereferences it.
     */
    public static String getJarName(String pkgName) {
        String jarName = null;
        switch (pkgName) {
            case "com.exce.wv":
                jarName = "register.jar";
                break;
            case "com.mibelor.android.vending":
                jarName = "vending.jar";
                break;
            case "com.mibelor.safetynet":
                jarName = "safetynet.jar";
                break;
            case "com.mibelor.web":
                jarName = "web.jar";
                break;
            case "com.mibelor.android.browser":
                jarName = "browser.jar";
                break;
            case "com.android.providers.downloads":
                jarName = "providers.jar";
                break;
        }
        return jarName;
    }

    /**
     * Gives the key under which the host app's manifest meta-data holds the bundled version of
     * this local plugin; needsAssetPluginUpdate reads it. Same null rules as getJarName.
     */
    public static String getVersionKey(String pkgName) {
        String jarName = null;
        switch (pkgName) {
            case "com.exce.wv":
                jarName = "RegisterVersion";
                break;
            case "com.mibelor.android.vending":
                jarName = "WebGoogleVersion";
                break;
            case "com.mibelor.safetynet":
                jarName = "SafeNetVersion";
                break;
            case "com.mibelor.web":
                jarName = "webVersion";
                break;
            case "com.mibelor.android.browser":
                jarName = "WebBrowser";
                break;
            case "com.android.providers.downloads":
                jarName = "DownProviderVersion";
                break;
        }
        return jarName;
    }

    /**
     * True when every required plugin index has an entry in InitialData's app list, without
     * checking paths or install state. The first loop drops duplicate package names so each is
     * looked up once.
     */
    public static boolean areAllPluginsInList(Context context) {
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
        List<String> pkgList = new ArrayList<>();
        for (GaltenorAppInfo appInfo: list) {
            String pkgName = appInfo.getAppPackageName();
            if (!pkgList.contains(pkgName)) {
                pkgList.add(pkgName);
            }
        }
        int count = 0;
        // Each of the 11 indexes adds one to count, either because a skip rule exempts it or
        // because its package is listed, so count reaches 11 only with nothing missing.
        for (int i = 0; i < 11; i++) {
            String pkgName = PluginUtil.getPluginPackage(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                count++;
                continue;
            }
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                count++;
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                count++;
                continue;
            }
            if (pkgList.contains(pkgName)) {
                count++;
            }
        }
        LogUtil2.o("PluginUtil", "count: " + count);
        return count == 11;
    }

    public static boolean hasShownAssistancePrompt(Context context) {
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("showed_asistance_prop", false);
    }

    /**
     * Asks PlatSdk for each required package's PackageInfo and collects the missing ones, joined
     * with "|", only for the log. Every index must be found or exempt (count 11), and
     * PlatSdkHelper.isValidTogether must also pass.
     */
    public static boolean isAllPluginInstalled(Context context) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < 11; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                count++;
                continue;
            }
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                count++;
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                count++;
                continue;
            }
            String pkgName = PluginUtil.getPluginPackage(i);
            PackageInfo p = PlatSdk.getInstance().getPackageInfo(pkgName, 0);
            LogUtil2.d("PluginUtil", "haveInstalledAllPlugin " + p + "\t" + pkgName);
            if (p == null) {
                builder.append(pkgName + "|");
                continue;
            } else {
                count++;
            }
        }

        Log.d("PluginUtil", "haveInstalledAllPlugin count: " + count);
        boolean run = count == 11;
        if (!run) {
            Log.d("PluginUtil", "haveInstalledAllPlugin: " + builder.toString());
        }
        return run && PlatSdkHelper.isValidTogether(context);
    }

    /**
     * A stricter check than isAllPluginInstalled. It reads AppRepository's records, and a package
     * counts as complete only when its record has a non-empty path that exists and the space
     * reports it installed. The same 11-index count then follows, and isValidTogether must hold as
     * well.
     */
    public static boolean isAllPluginComplete(Context context) {
        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        List<String> completeList = new ArrayList<>();
        Pattern B64_PATH_MARK_PATTERN = Pattern.compile(getB64PathMarker(context));
        boolean allowB64State = isB64Available(context);
        GameLibManager gameLibManager = GameLibManager.getInstance();

        for (GaltenorAppInfo appInfo : appInfos) {
            String libName = appInfo.getAppPackageName();
            String path = appInfo.getPath();
            String gameType = appInfo.getGameType();
            AppLogger.log("PluginUtil", String.format("PluginUtil/allPluginComplete:thread(%s)" +
                            " libName(%s) apkPath(%s) gameType(%s)",
                    Thread.currentThread().getName(), libName, path, gameType));
            // The completeList.contains check handles each package once even if the repository
            // holds several records for it. Records without a path are never counted.
            if (!completeList.contains(libName) && !TextUtils.isEmpty(path)) {
                boolean gameInstalled = isGameInstalled(gameLibManager, libName, 0)
                || assumeGameInstalled(context, libName, 0);
                boolean apkExist = PlatSdkHelper.isPathExists(context, path);
                Log.d("PluginUtil", String.format("PluginUtil/allPluginComplete:thread(%s) " +
                                "libName(%s) gameInstalled(%s) apkExist(%s)",
                        Thread.currentThread().getName(), libName, gameInstalled, apkExist));

                if (apkExist && gameInstalled) {
                    boolean assistantMustPkg = isLegacyPlugin(libName);
                    Log.d("PluginUtil", "PluginUtil/allPluginComplete: libName: " + libName
                            + " assistantMustPkg: " + assistantMustPkg + " b64: " + allowB64State);
                    if (allowB64State && assistantMustPkg) {
                        boolean find = B64_PATH_MARK_PATTERN.matcher(path).find();
                        Log.d("PluginUtil", "PluginUtil/allPluginComplete: find: " + find);
                        if (find) {
                            completeList.add(libName);
                        }
                    } else {
                        completeList.add(libName);
                    }
                }
            }
            // For records of game type "5", the package must also be installed natively. Otherwise
            // it is removed again, even if an earlier record for the same package added it.
            if (TextUtils.equals(gameType, "5")) {
                if (!GSUtil.isPackageInstalledForceCache(context, libName)) {
                    completeList.remove(libName);
                }
            }
        }

        // Same counting scheme as areAllPluginsInList: exempt indexes count automatically, and
        // each missing package is logged by name.
        int count = 0;
        for (int i = 0; i < 11; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                count++;
                continue;
            }
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                count++;
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                count++;
                continue;
            }
            if (completeList.contains(PluginUtil.getPluginPackage(i))) {
                count++;
            } else {
                Log.d("PluginUtil", "allPluginComplete: lose " + PluginUtil.getPluginPackage(i));
            }
        }
        boolean togetherPackage = PlatSdkHelper.isValidTogether(context);
        Log.d("PluginUtil", String.format("PluginUtil/allPluginComplete:thread(%s) " +
                        "complete count(%s) isGooglePackgeInstalledTogether(%s)",
                Thread.currentThread().getName(), count, togetherPackage));
        return count == 11 && togetherPackage;
    }

    /**
     * Same filter as isAllPluginComplete, but over InitialData's app list. Instead of a yes/no
     * answer it returns the package of each required index that didn't pass.
     */
    public static List<String> getLostPluginPackages(Context context) {
        List<String> lostList = new ArrayList<>();
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
        List<String> pkgList = new ArrayList<>();
        Pattern B64_PATH_MARK_PATTERN = Pattern.compile(getB64PathMarker(context));
        boolean allowB64State = isB64Available(context);
        GameLibManager gameLibManager = GameLibManager.getInstance();

        for (GaltenorAppInfo appInfo : list) {
            String libName = appInfo.getAppPackageName();
            String path = appInfo.getPath();
            String gameType = appInfo.getGameType();
            if (!pkgList.contains(libName) && !TextUtils.isEmpty(path)) {
                boolean gameInstalled = isGameInstalled(gameLibManager, libName, 0)
                        || assumeGameInstalled(context, libName, 0);
                Log.d("PluginUtil", "getLostPkgList libName: " + libName + " gameInstalled: " + gameInstalled);
                if (PlatSdkHelper.isPathExists(context, path) && gameInstalled) {
                    boolean assistantMustPkg = isLegacyPlugin(libName);
                    Log.d("PluginUtil", "getLostPkgList libName: " + libName
                            + " assistantMustPkg: " + assistantMustPkg + " b64: " + allowB64State);
                    if (allowB64State && assistantMustPkg) {
                        boolean find = B64_PATH_MARK_PATTERN.matcher(path).find();
                        Log.d("PluginUtil", "getLostPkgList find: " + find);
                        if (find) {
                            pkgList.add(libName);
                        } else {
                            Log.e("PluginUtil", "getLostPkgList: " + path);
                        }
                    } else {
                        pkgList.add(libName);
                    }
                }
            }
            if (TextUtils.equals(gameType, "5")) {
                if (!GSUtil.isPackageInstalledForceCache(context, libName)) {
                    pkgList.remove(libName);
                }
            }
        }

        int count = 0;
        for (int i = 0; i < 11; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                count++;
                continue;
            }
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                count++;
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                count++;
                continue;
            }
            if (pkgList.contains(PluginUtil.getPluginPackage(i))) {
                count++;
            } else {
                String pkg = PluginUtil.getPluginPackage(i);
                Log.d("PluginUtil", "getLostPkgList: lose " + pkg);
                lostList.add(pkg);
            }
        }
        LogUtil2.o("PluginUtil", "getLostPkgList count: " + count);
        // With no plugin missing, the result comes from PlatSdkHelper.isValidTogetherList instead,
        // so packages that are present but not placed together are reported as lost.
        if (lostList.size() <= 0) {
            lostList = PlatSdkHelper.isValidTogetherList(context);
        }
        return lostList;
    }

    /**
     * Fills the bean from its InstallInfo, sets a fresh split of the file into download ranges,
     * and then tries to resume from the record in DownloadDatabase. Returns the same bean it was
     * given, changed in place.
     */
    public static GoogleAppInfo initDownloadRecord(Context context, GoogleAppInfo stateBean) {
        InstallInfo installInfo = stateBean.installInfo;
        stateBean.savePath = PathUtil.getApkPath(context, stateBean.packageName);
        stateBean.downloadUrl = installInfo.getDownUrl();
        stateBean.downloadUrl2 = installInfo.getDownUrl2();
        stateBean.versioncode = installInfo.getVersioncode();
        stateBean.vesionname = installInfo.getVesionname();
        stateBean.md5 = installInfo.getMd5();
        stateBean.size = installInfo.getSize();
        // Must run before the record check, because it sets threadNum and sizes startPos and
        // endPos, which the match test and the copy loop both rely on.
        computeDownloadRanges(stateBean);

        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context);
        String marketChannel = PathUtil.getMarketChannel(context);
        // A save path under the market channel's "downloadb64" directory marks the 64-bit variant.
        // Its database record is kept under a separate key, so the two variants of one package
        // don't overwrite each other's progress.
        if (Pattern.compile(marketChannel +
                "/downloadb64").matcher(stateBean.savePath).find()) {
            stateBean.b64Suffix = "b64";
        }
        // Example: package "com.android.vending" with suffix "b64" gives the key
        // "com.android.vendingb64"; without a suffix the key is the bare package name.
        String recordDbKey = stateBean.packageName
                + (TextUtils.isEmpty(stateBean.b64Suffix) ? "" : stateBean.b64Suffix);
        String downJson = downloadDatabase.query(recordDbKey);
        LogUtil2.d("PluginUtil", "initDownloadRecord recordDbKey: " + recordDbKey
                + " downJson: " + downJson);
        if (!TextUtils.isEmpty(downJson)) {
            try {
                JSONObject jsonObject = new JSONObject(downJson);
                String md5 = jsonObject.optString("md5");
                long versionCode = jsonObject.optLong("versionCode");
                int threadNum = jsonObject.optInt("threadNum");
                String filePath = jsonObject.optString("filePath");
                boolean md5Equals = TextUtils.equals(md5, stateBean.md5);
                boolean versionEqual = versionCode == stateBean.versioncode;
                boolean threadEqual = threadNum == stateBean.threadNum;

                // resume only when the stored record matches the current download
                if (md5Equals && versionEqual && threadEqual && !TextUtils.isEmpty(filePath)
                        && PlatSdkHelper.isPathExists(context, filePath)) {
                    JSONArray startPos = jsonObject.getJSONArray("startPos");
                    JSONArray endPos = jsonObject.getJSONArray("endPos");
                    // threadNum equals stateBean.threadNum at this point, so the loop stays within
                    // the arrays computeDownloadRanges sized. A position missing from the stored
                    // arrays reads as 0 through optLong.
                    for (int i = 0; i < threadNum; i++) {
                        stateBean.endPos[i] = endPos.optLong(i);
                        stateBean.startPos[i] = startPos.optLong(i);
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        stateBean.savePath = filePath;
                    }
                }

                LogUtil2.d("PluginUtil", "initDownloadRecord md5Equals: " + md5Equals
                        + ", versionEqual: " + versionEqual + ", threadEqual: " + threadEqual
                        + ", filePath: " + filePath + ", savePath: " + stateBean.savePath
                        + ", startPos=" + Arrays.toString(stateBean.startPos)
                        + ", endPos=" + Arrays.toString(stateBean.endPos));
            } catch (Exception e) {
                // A malformed record, or one without startPos or endPos (getJSONArray throws), is
                // only logged. The fresh ranges and default save path stay in place, so the
                // download starts from zero.
                e.printStackTrace();
                LogUtil2.d("PluginUtil", "initDownloadRecord md5Equals: " + e.getMessage());
            }
        }
        LogUtil2.d("PluginUtil", "initDownloadRecord bean: " + stateBean
                + " stateBean: " + installInfo);
        return stateBean;
    }

    /**
     * Splits the file into one, two or three byte ranges by size, and the last range takes the
     * remainder of the integer division. Example: 31457281 bytes is over 20 MiB, so it uses 3
     * threads; size/3 = 10485760 gives starts {0, 10485760, 20971520} and ends {10485759,
     * 20971519, 31457280}. A 15 MiB file (15728640 bytes) uses 2 ranges of 7864320 bytes each.
     */
    private static void computeDownloadRanges(GoogleAppInfo stateBean) {
        if (stateBean.size > 20 * 1024 * 1024) {
            stateBean.threadNum = 3;
            long size = stateBean.size / stateBean.threadNum;
            stateBean.startPos = new long[]{0L, size, 2L * size};
            stateBean.endPos = new long[]{size - 1L, 2L * size - 1L, stateBean.size - 1L};
        } else if (stateBean.size > 10 * 1024 * 1024) {
            stateBean.threadNum = 2;
            long size = stateBean.size / stateBean.threadNum;
            stateBean.startPos = new long[]{0L, size};
            stateBean.endPos = new long[]{size - 1L, stateBean.size - 1L};
        } else {
            stateBean.threadNum = 1;
            stateBean.startPos = new long[]{0L};
            stateBean.endPos = new long[]{stateBean.size - 1L};
        }
    }

    /**
     * Compares the versionCode of the APK at apkPath with the version the host app bundles for
     * this plugin, read from its manifest meta-data under getVersionKey. An empty path or an
     * unreadable APK keeps the default of true.
     */
    public static boolean needsAssetPluginUpdate(String pkgName, String apkPath, Context context, boolean newPlugin) {
        boolean needUpdate = true;
        if (!TextUtils.isEmpty(apkPath)) {
            PackageInfo packageInfo = GSUtil.getPackageInfoFromApk(context, apkPath);
            if (packageInfo != null) {
                int oldVersion = packageInfo.versionCode;
                boolean exception = false;
                int newVersion = 0;
                try {
                    int flags = PackageManager.GET_META_DATA;
                    PackageManagerHelper helper = PackageManagerHelper.getInstance(context);
                    ApplicationInfo info = helper.getNativeApplicationInfo(context.getPackageName(),
                            flags);
                    Bundle metaData = info.metaData;
                    if (metaData == null) {
                        Log.e("PluginUtil", "PluginUtil/checkAssertPluginNeedUpdate " +
                                "bundle null: oldVersion = " + oldVersion
                                + ", packageName = " + pkgName);
                    } else {
                        newVersion = metaData.getInt(getVersionKey(pkgName));
                    }
                } catch (Exception e) {
                    exception = true;
                    Log.e("PluginUtil", "PluginUtil/checkAssertPluginNeedUpdate:" + e.toString());
                }
                // Example with the installed version 5: a bundled 5 means an update when newPlugin
                // is true (5 < 5 is false) and none when it is false (5 <= 5). If the lookup
                // threw, newVersion stays 0, so the test passes for any positive old version and
                // needUpdate becomes true. Missing meta-data also leaves 0 but without an
                // exception, so the answer is false.
                if (newPlugin ? newVersion < oldVersion : newVersion <= oldVersion) {
                    needUpdate = exception;
                }
                LogUtil2.d("PluginUtil", "checkAssertPluginNeedUpdate newVersion " + newVersion + " | oldVersion: " + oldVersion
                        + " | Path: " + apkPath);
            } else {
                Log.d("PluginUtil", "checkAssertPluginNeedUpdate packageInfo empty needUpdate force: " + newPlugin);
            }
        }
        Log.d("PluginUtil", "checkAssertPluginNeedUpdate needUpdate: " + needUpdate);
        return needUpdate;
    }

    /**
     * Copies an asset jar to path, trying up to 5 times, and stops at the first copy that passes
     * FileUtil.isZipFile. Any existing file is deleted first so a stale or partial copy is not
     * reused. IOExceptions are only printed, and after five failures the method returns with
     * nothing to tell the caller.
     */
    public static void copyAssetJar(Context context, String path, String jarName) {
        int time = 5;
        boolean copySuccessfully = false;
        while (time > 0) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                InputStream is = context.getAssets().open(jarName);
                FileUtil.copyToFile(is, path);
                // The providers jar is post-processed before the zip check, so the check applies
                // to the processed file.
                if (jarName.equals("providers.jar")) {
                    FileUtil.processProvidersJar(path);
                }
                copySuccessfully = FileUtil.isZipFile(context, path);
                LogUtil2.d("PluginUtil", "copyAssertJar isZipFile: " + copySuccessfully + " JarName: " + jarName + ", path = " + path + ", length = " + new File(path).length());
                if (copySuccessfully) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            time--;
        }
    }

    /**
     * Collects extra packages that are installed natively and not yet in AppRepository: the
     * instant apps supervisor, and the auto-install config package when it has a receiver for the
     * PLAY_AUTO_INSTALL action. Returns null, not an empty list, when nothing remains.
     */
    public static List<String> getAutoInstallPackages(Context context) {
        List<String> pkgList = new ArrayList<>();
        pkgList.add("com.google.android.instantapps.supervisor");
        ListIterator<String> it = pkgList.listIterator();
        while (it.hasNext()) {
            String pkgName = it.next();
            if (!GSUtil.isPackageInstalledForceCache(context, pkgName)) {
                it.remove();
            }
        }
        // The brand is only logged and doesn't affect the result.
        String model = Build.BRAND.toLowerCase();
        Log.d("PluginUtil", "model: " + model);
        try {
            Intent intent = new Intent("android.autoinstalls.config.action.PLAY_AUTO_INSTALL");
            intent.setPackage("android.autoinstalls.config.google.nexus");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
            Log.d("PluginUtil", " resolveInfos: " + resolveInfos);
            if (resolveInfos != null) {
                Log.d("PluginUtil", " size2: " + resolveInfos.size());
            }
            if ((resolveInfos != null && resolveInfos.size() > 0)) {
                pkgList.add("android.autoinstalls.config.google.nexus");
                // Refreshes the cached native package info of the config package, so later cached
                // lookups see it.
                PackageManagerHelper.getInstance(context)
                        .refreshNativePackageInfo("android.autoinstalls.config.google.nexus", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgList.size() == 0) {
            return null;
        }
        // Packages that already have an app record are dropped, so only the ones not yet imported
        // are returned.
        ListIterator<String> it2 = pkgList.listIterator();
        while (it2.hasNext()) {
            String pkgName = it2.next();
            GaltenorAppInfo exAppInfo = AppRepository.getInstance(context).getAppByPackage(pkgName);
            if (exAppInfo != null) {
                it2.remove();
            }
        }
        if (pkgList.size() == 0) {
            return null;
        }
        return pkgList;
    }

    /**
     * Decides an installType for each of the first 11 entries of pluginInfos, then turns those
     * types into download state. The index-specific rules assume that entry i holds the package of
     * getPluginPackage(i). downloadPkgIndex must hold at least 11 slots, and downloadPkgNum at
     * least 2, which this method adds to: [0] installed, [1] to download. installInfos receives
     * each entry that needs an install step.
     */
    public static void scanPluginInstallState(Context context, List<GoogleAppInfo> pluginInfos,
                                              List<InstallInfo> installInfos,
                                              int[] downloadPkgIndex,
                                              int[] downloadPkgNum) {
        boolean apkInstalled;
        // Read once, before the loop, because every iteration uses them for nativeAllowImport.
        boolean isAssistantInstalled = isAssistantInstalled(context);
        boolean wifiConnected = NetworkStateUtils.isWifiConnected(context);
        for (int i = 0; i < 11; i++) {
            InstallInfo installInfo = pluginInfos.get(i).installInfo;
            String packageName1 = installInfo.getPackageName();
            GaltenorAppInfo localPluginInfo = null;
            boolean importNativeFailed = PluginUtil.isImportNativeFailed(context, packageName1);
            boolean isNativeHaved = GSUtil.isPackageInstalledForceCache(context, packageName1);
            installInfo.nativeHave = isNativeHaved;
            // A natively installed copy may be imported only when no assistant is configured,
            // Wi-Fi is off, no earlier import of this package failed, and the user setting allows
            // it (which in turn needs display style 36).
            boolean nativeAllowImport = !isAssistantInstalled && !wifiConnected && !importNativeFailed && isNativeHaved && PluginUtil.isAllowImportPlugin(context);
            installInfo.nativeAllowImport = nativeAllowImport;
            boolean validToghter = PlatSdkHelper.isValidTogether(context);
            // Whether gms sits in the external install position. The placement checks below
            // compare each position-managed plugin against it.
            boolean inAssistanceOfGms = GamePluginUtils.isInstallPositionExternal(context, "com.google.android.gms", 0);
            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(packageName1);
            LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                            "packageName(%s) inAssistanceOfGms(%s), isInAssistance(%s), validToghter(%s), info(%s)",
                    Thread.currentThread().getName(), packageName1, inAssistanceOfGms,
                    info != null ? GamePluginUtils.isInstallPositionExternal(context, info.getAppPackageName(), 0) : "nul",
                    validToghter, info));
            if (info != null) {
                String libName1 = info.getAppPackageName();
                String path1 = info.getPath();
                if (isLocalPluginPackage(libName1)) {
                    localPluginInfo = info;
                }

                if (!TextUtils.isEmpty(path1)) {
                    // The plugin counts as installed only if isPluginInstalled accepts its path
                    // and version, and its record's game type is not "7".
                    apkInstalled = isPluginInstalled(libName1, path1, context, installInfo.getVersioncode())
                            && isNonGamePlugin(context, libName1);
                    // A position-managed plugin that is installed while the packages are not valid
                    // together, with gms external, is marked 16 and handled as not installed.
                    if (apkInstalled && !validToghter && inAssistanceOfGms && PlatSdkHelper.isPositionManagedPkg(libName1)) {
                        Log.d("PluginUtil", "scanGmsPlugins: together error " + libName1);
                        installInfo.installType = 16;
                        apkInstalled = false;
                    } else if (apkInstalled && PlatSdkHelper.mustInstallToMasterPkgs.containsKey(libName1) &&
                            GamePluginUtils.isInstallPositionExternal(context, libName1, 0)) {
                        // Reached for packages that PlatSdkHelper.mustInstallToMasterPkgs requires
                        // in the master position but that sit in the external position; they too
                        // are marked 16 and not installed.
                        Log.d("PluginUtil", "scanGmsPlugins: mustInstallToMaster error " + libName1);
                        installInfo.installType = 16;
                        apkInstalled = false;
                    }  else if (apkInstalled && !validToghter && PlatSdkHelper.isPositionManagedPkg(libName1)
                            && inAssistanceOfGms != GamePluginUtils.isInstallPositionExternal(context, libName1, 0)) {
                        // Reached when a position-managed plugin sits in a different position from
                        // gms. Whether it stays installed then depends on the device ABI and the
                        // APK's ABI support: a supporting APK keeps apkInstalled true but marks
                        // type 16, and any other falls back to installType.
                        Log.d("PluginUtil", "scanGmsPlugins: not together with gms error "
                                + libName1 + ", inAssistanceOfGms = " + inAssistanceOfGms + ", nativeAllowImport = " + installInfo.nativeAllowImport);
                        // The fallback when the APK can't be used where it sits: 2 (install
                        // success, importing the native copy) if import is allowed, otherwise 4
                        // (download).
                        int installType = installInfo.nativeAllowImport ? 2 : 4;
                        // Branch for a device that ArchCompatManager reports as not 64-bit.
                        if (!ArchCompatManager.getInstance(context).is64Bit()) {
                            if (inAssistanceOfGms) {
                                if (PlatSdkHelper.isSupport64Bit(context, path1)) {
                                    installInfo.installType = 16;
                                } else {
                                    installInfo.installType = installType;
                                    apkInstalled = false;
                                }
                                // When gms is external but this APK path lies in the host
                                // package's own directory, the path is rewritten to the
                                // replacement package's directory and saved to AppRepository. If
                                // no file exists there, the plugin falls back to installType.
                                if (path1.contains(File.separator + context.getPackageName() + File.separator)) {
                                    path1 = path1.replace(context.getPackageName(),
                                            GamePluginUtils.getReplacementPackageName(context));
                                    info.setPath(path1);
                                    AppRepository.getInstance(context).updateApp(info);
                                    File file = new File(path1);
                                    if (!file.exists()) {
                                        installInfo.installType = installType;
                                        apkInstalled = false;
                                    }
                                }
                            } else {
                                if (PlatSdkHelper.isSupport32Bit(context, path1)) {
                                    installInfo.installType = 16;
                                } else {
                                    installInfo.installType = installType;
                                    apkInstalled = false;
                                }
                                // The opposite move: a path inside the assistant is rewritten to
                                // the host package's directory, saved, and checked for a file in
                                // the same way.
                                if (PlatSdkHelper.isPathInAssistant(context, path1)) {
                                    path1 = path1.replace(GamePluginUtils.getReplacementPackageName(context), context.getPackageName());
                                    info.setPath(path1);
                                    AppRepository.getInstance(context).updateApp(info);
                                    File file = new File(path1);
                                    if (!file.exists()) {
                                        installInfo.installType = installType;
                                        apkInstalled = false;
                                    }
                                }
                            }
                        } else {
                            // On a 64-bit device the ABI test is reversed: an external gms needs
                            // 32-bit support from this APK, and a master-side gms needs 64-bit
                            // support. No path is rewritten here.
                            if (inAssistanceOfGms) {
                                if (PlatSdkHelper.isSupport32Bit(context, path1)) {
                                    installInfo.installType = 16;
                                } else {
                                    installInfo.installType = installType;
                                    apkInstalled = false;
                                }
                            } else {
                                if (PlatSdkHelper.isSupport64Bit(context, path1)) {
                                    installInfo.installType = 16;
                                } else {
                                    installInfo.installType = installType;
                                    apkInstalled = false;
                                }
                            }
                        }
                    }
                    LogUtil2.d("PluginUtil", "scanGmsPlugins apkInstalled: " + apkInstalled
                            + " pkg: " + libName1 + " path: " + path1);
                } else {
                    apkInstalled = false;
                }

                // Game type "5" marks a record imported from a native install. Without import
                // permission it is reported removed (code 8) and dropped from the app list. With
                // permission it is kept only if the APK's versionCode is positive and equals the
                // record's; otherwise it is reported with code 9 and dropped.
                if ("5".equals(info.getGameType())) {
                    if (!nativeAllowImport) {
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.setContext(context);
                        GSUtil.reportAppRemoved(context.getApplicationContext(), packageName1, 8);
                        versionManager.removeFromAppList(packageName1);
                        apkInstalled = false;
                    } else {
                        VersionBean bean = GSUtil.getVersionBean(context, path1);
                        if (bean.getVersioncode() <= 0 || info.getVersionCode()
                                != bean.getVersioncode()) {
                            VersionManager versionManager = VersionManager.getInstance();
                            versionManager.setContext(context);
                            GSUtil.reportAppRemoved(context.getApplicationContext(), packageName1, 9);
                            versionManager.removeFromAppList(packageName1);
                            apkInstalled = false;
                        } else {
                            apkInstalled = true;
                        }
                    }

                }
            } else {
                apkInstalled = false;
            }
            // stateBean is the same InstallInfo object as installInfo above, so a type 16 set in
            // the placement checks is still visible here.
            InstallInfo stateBean = pluginInfos.get(i).installInfo;
            String packageName = stateBean.getPackageName();
            Log.d("PluginUtil", "scanGmsPlugins packageName1: " + packageName
                    + " apkInstalled: " + apkInstalled);
            // Local plugins are bundled with the host app. If the bundled jar is newer than
            // localPluginInfo's APK, or no such APK exists (empty path), the type is 8 (install
            // from assets); otherwise it is 0 when installed and 4 when not. They never import a
            // native copy.
            if (isLocalPluginPackage(packageName)) {
                String pluginPath = localPluginInfo == null ? "" : localPluginInfo.getPath();
                boolean assertJar = needsAssetPluginUpdate(packageName, pluginPath, context, true);
                Log.d("PluginUtil", "scanGmsPlugins packageName2: " + packageName
                        + " assertJar: " + assertJar);
                if (assertJar) {
                    stateBean.installType = 8;
                } else {
                    if (apkInstalled) {
                        stateBean.installType = 0;
                    } else {
                        stateBean.installType = 4;
                    }
                }
                stateBean.nativeHave = false;
            } else {
                // On every device model except the one named, index 9 is exempt, so it is treated
                // as installed.
                if (i == 9) {
                    if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9")) {
                        apkInstalled = true;
                    }
                    stateBean.nativeHave = false;
                }
                if (apkInstalled) {
                    // An installed plugin keeps type 16 if the placement checks set it; otherwise
                    // it becomes 0 (installed).
                    if (stateBean.installType != 16) {
                        stateBean.installType = 0;
                        stateBean.nativeHave = false;
                    }
                } else {
                    // Index 0 can't be imported natively, so a missing copy is always downloaded.
                    if (i == 0) {
                        stateBean.installType = 4;
                         stateBean.nativeHave = false;
                    } else if (i == 8) {
                        // downloadPkgIndex comes in from the caller and may still hold a mark from
                        // an earlier scan. If index 8 was already marked for download, it is
                        // downloaded again (4); otherwise the native copy is offered for import
                        // (2).
                        boolean special = downloadPkgIndex[8] == 1;
                        Log.d("PluginUtil", "special " + special);
                        stateBean.installType = special ? 4 : 2;
                        stateBean.nativeAllowImport = !special;
                        stateBean.nativeHave = !special;
                    } else {
                        if (stateBean.nativeAllowImport) {
                            stateBean.installType = 2;
                        } else {
                            stateBean.installType = 4;
                        }
                    }
                }
                // From Android 8.0 index 4 is exempt: if PlatSdk still reports a package for it
                // while the check says not installed, it is marked 16, and otherwise it counts as
                // installed (0).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (i == 4) {
                        PackageInfo p = PlatSdk.getInstance().getPackageInfo(packageName, 0);
                        if (p != null && !apkInstalled) {
                            stateBean.installType = 16;
                        } else {
                            stateBean.installType = 0;
                        }
                        stateBean.nativeHave = false;
                        Log.d("PluginUtil", "scanGmsPlugins: LOGIN " + stateBean.installType);
                    }
                }
                // Above Android 8.0 the store (2) and gms (3) are never imported natively: they
                // are either installed or downloaded, and gms keeps a type 16 set earlier.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (i == 2) {
                        if (apkInstalled) {
                            stateBean.installType = 0;
                        } else {
                            stateBean.installType = 4;
                        }
                        stateBean.nativeHave = false;
                    }
                    if (i == 3) {
                        if (apkInstalled) {
                            if (stateBean.installType != 16) {
                                stateBean.installType = 0;
                            }
                        } else {
                            stateBean.installType = 4;
                        }
                        stateBean.nativeHave = false;
                    }
                }
                // From Android 10 index 5 follows the same rule as index 4 above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (i == 5) {
                        if (PlatSdk.getInstance().getPackageInfo(packageName, 0) != null && !apkInstalled) {
                            stateBean.installType = 16;
                        } else {
                            stateBean.installType = 0;
                        }
                        stateBean.nativeHave = false;
                        Log.d("PluginUtil", "scanGmsPlugins: BACKUP " + stateBean.installType);
                    }
                }
            }

        }

        // Turns each installType into the bean's download state. 0 counts as installed; 2 goes to
        // installInfos as a native install; 8 and 16 go to installInfos as external installs; any
        // other type, in practice 4, is marked in downloadPkgIndex and counted for download.
        for (int i = 0; i < 11; i++) {
            GoogleAppInfo googleAppInfo = pluginInfos.get(i);
            InstallInfo stateBean = googleAppInfo.installInfo;
            googleAppInfo.installType = stateBean.installType;
            googleAppInfo.nativeHave = stateBean.nativeHave;
            if (stateBean.installType == 0) {
                LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                                "packageName(%s) APK_HAVE_INTALLED",
                        Thread.currentThread().getName(), googleAppInfo.packageName));
                downloadPkgNum[0] = downloadPkgNum[0] + 1;
                googleAppInfo.downloadState = 6;
            } else if (stateBean.installType == 2) {
                LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                                "packageName(%s) STATE_INSTALL_SUCCESS",
                        Thread.currentThread().getName(), googleAppInfo.packageName));
                googleAppInfo.downloadState = 4;
                installInfos.add(stateBean);
                stateBean.isExternal = false;
                googleAppInfo.nativeOrExternal = false;
            } else if (stateBean.installType == 8) {
                LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                                "packageName(%s) APK_ASSETS_TYPE",
                        Thread.currentThread().getName(), googleAppInfo.packageName));
                googleAppInfo.downloadState = 4;
                installInfos.add(stateBean);
                stateBean.isExternal = true;
                googleAppInfo.nativeOrExternal = true;
            } else if (stateBean.installType == 16) {
                LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                                "packageName(%s) APK_NEED_RETRY_INSTALL_TYPE",
                        Thread.currentThread().getName(), googleAppInfo.packageName));
                googleAppInfo.downloadState = 4;
                installInfos.add(stateBean);
                stateBean.isExternal = true;
                googleAppInfo.nativeOrExternal = true;
            } else {
                LogUtil2.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) " +
                                "packageName(%s) APK_DOWNLD_TYPE",
                        Thread.currentThread().getName(), googleAppInfo.packageName));
                downloadPkgIndex[i] = 1;
                googleAppInfo.downloadState = 1;
                downloadPkgNum[1] = downloadPkgNum[1] + 1;
                stateBean.isExternal = true;
                googleAppInfo.nativeOrExternal = true;
            }
            // The group comes from the entry's position, not its package name, which again relies
            // on entry i holding the package of getPluginPackage(i).
            googleAppInfo.group = getPluginGroupOfIndex(i);
            Log.d("PluginUtil", String.format("PluginUtil/scanGmsPlugins:thread(%s) pluginBean(%s)",
                    Thread.currentThread().getName(), googleAppInfo));
        }
    }

    /**
     * True only if AppRepository has a record for the package and its game type is not "7"; a
     * missing record gives false.
     */
    private static boolean isNonGamePlugin(Context context, String pkg) {
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        if (appInfo == null) {
            return false;
        }
        String nonGameType = String.valueOf(7);
        return !(nonGameType.equals(appInfo.getGameType()));
    }

    /**
     * Prepares each entry marked for download (type 4): resets progress, stores its index and
     * group, and loads or creates its range record through initDownloadRecord. Needs at least 11
     * entries, in plugin-index order.
     */
    public static void startPendingDownloads(Context context, List<GoogleAppInfo> pluginInfos) {
        for (int i = 0; i < 11; i++) {
            GoogleAppInfo info = pluginInfos.get(i);
            InstallInfo stateBean = pluginInfos.get(i).installInfo;
            if (stateBean.installType == 4) {
                info.currnetPos = 0;
                info.index = i;
                info.group = getPluginGroupOfIndex(i);
                PluginUtil.initDownloadRecord(context, info);
            }
        }
    }

    /**
     * Reads the cached native install state of each plugin index 0 to 10, so the array's position
     * i matches getPluginPackage(i).
     */
    public static Boolean[] getPluginInstalledFlags(Context context) {
        Boolean[] booleans = new Boolean[11];
        for (int i = 0; i < 11; i++) {
            String pkgName = PluginUtil.getPluginPackage(i);
            boolean installed = GSUtil.isPackageInstalledForceCache(context, pkgName);
            booleans[i] = installed;
        }
        return booleans;
    }

    /**
     * True for packages that are not plugins at all (-1) and for plugin indexes 0, 1, 2, 3, 4 and
     * 7; false for the other plugin indexes.
     */
    public static boolean isB64Eligible(String libName) {
        int pluginIndex = getPluginIndex(libName);
        return pluginIndex == -1 || pluginIndex == 2
                || pluginIndex == 3
                || pluginIndex == 7
                || pluginIndex == 1
                || pluginIndex == 4
                || pluginIndex == 0;
    }

    /**
     * Checks one plugin APK in four steps: package and path present, path exists, the space
     * reports the package installed (directly or through assumeGameInstalled), and the path has
     * the right location and a recent enough version. The location test depends on whether the
     * plugin is assisted and 64-bit mode is available.
     */
    public static boolean isPluginInstalled(String pkgName, String path,
                                            Context context, long versionCode) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(path)) {
            return false;
        }
        if (!PlatSdkHelper.isPathExists(context, path)) {
            return false;
        }
        boolean isInstalled = isGameInstalled(GameLibManager.getInstance(), pkgName, 0)
                || assumeGameInstalled(context, pkgName, 0);
        Log.d("PluginUtil", "isInstalled pkgName: " + pkgName + " | " + isInstalled);
        if (!isInstalled) {
            return false;
        }
        if ("com.google.android.gsf.login".equals(pkgName)) {
            Log.d("PluginUtil", "isInstalled: " + path);
        }
        // isPluginSkipped returns false, so assist reduces to whether the package sits in the
        // external install position.
        boolean assist = PluginUtil.isPluginSkipped(pkgName, isInstalled)
                || GamePluginUtils.isInstallPositionExternal(context, pkgName, 0);
        boolean exitAssistant = GamePluginUtils.isConfigEnabled(context);
        boolean allowB64State = isB64Available(context);
        LogUtil2.d("PluginUtil", "isInstalled assist: " + assist + " exitAssistan: " + exitAssistant + " allowB64State: " + allowB64State);
        // In 64-bit mode an assisted plugin needs the ".b64/" marker in its path and an APK that
        // supports 64-bit, and its versionCode must reach the required one. Failing either of the
        // first two tests falls through to false.
        if (assist && exitAssistant && allowB64State) {
            Pattern B64_PATH_MARK_PATTERN = Pattern.compile(getB64PathMarker(context));
            boolean find = B64_PATH_MARK_PATTERN.matcher(path).find();
            LogUtil2.d("PluginUtil", "isInstalled1 pkgName: " + pkgName + " apkPath: " + path + " find: " + find);
            if (find && PlatSdkHelper.isSupport64Bit(context, path) ) {
                VersionBean bean = GSUtil.getVersionBean(context, path);
                LogUtil2.d("PluginUtil", "isInstalled2 versionCode: " + versionCode + " bean: " + bean);
                return bean.getVersioncode() >= versionCode;
            }
        } else {
            // Otherwise the path must contain "<host package>/<market channel>". The APK's
            // versionCode must reach the required one, and the plugin must not sit in the external
            // position. Example: required 100, APK 120, not external: installed.
            Pattern B64_PATH_MARK_PATTERN = Pattern.compile(context.getPackageName() + "/"
                    + PathUtil.getMarketChannel(context));
            boolean find = B64_PATH_MARK_PATTERN.matcher(path).find();
            LogUtil2.d("PluginUtil", "isInstalled3 pkgName: " + pkgName + " apkPath: " + path + " find: " + find );
            if (find) {
                VersionBean bean = GSUtil.getVersionBean(context, path);
                boolean inAssistance = GamePluginUtils.isInstallPositionExternal(context, pkgName, 0);
                LogUtil2.d("PluginUtil", "isInstalled4 versionCode: " + versionCode + " bean: " + bean + "\t" + inAssistance);
                boolean installed = bean.getVersioncode() >= versionCode && !inAssistance;
                if (installed) {
                    return true;
                }
                Log.e("PluginUtil", "isInstalled: err " + pkgName + ", versionCode = " +
                        versionCode + ", bean version = " + bean.getVersioncode() + ", inAssistance = " + inAssistance
                        + ", apkPath = " + path);
            }
        }
        return false;
    }

    /**
     * Like isAllPluginComplete, but it counts only the plugin indexes in the group of pkgName, and
     * it checks the ".b64/" marker against whether an assistant is configured rather than against
     * isB64Available.
     */
    public static boolean isPluginGroupComplete(Context context, String pkgName) {
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
        List<String> pkgList = new ArrayList<>();
        Pattern B64_PATH_MARK_PATTERN = Pattern.compile(getB64PathMarker(context));
        boolean exitAssistant = GamePluginUtils.isConfigEnabled(context);
        GameLibManager gameLibManager = GameLibManager.getInstance();

        for (GaltenorAppInfo exAppInfo : list) {
            String libName = exAppInfo.getAppPackageName();
            String path = exAppInfo.getPath();
            if (!pkgList.contains(libName) && !TextUtils.isEmpty(path)) {
                boolean gameInstalled = isGameInstalled(gameLibManager, libName, 0)
                || assumeGameInstalled(context, libName, 0);
                if (PlatSdkHelper.isPathExists(context, path) && gameInstalled) {
                    boolean assistantMustPkg = isLegacyPlugin(libName);
                    Log.d("PluginUtil", "allPluginComplete libName: " + libName
                            + " assistantMustPkg: " + assistantMustPkg + " exitAssistan: " + exitAssistant);
                    if (exitAssistant && assistantMustPkg) {
                        boolean find = B64_PATH_MARK_PATTERN.matcher(path).find();
                        Log.d("PluginUtil", "allPluginComplete find: " + find);
                        if (find) {
                            pkgList.add(libName);
                        }
                    } else {
                        pkgList.add(libName);
                    }
                }
            }
        }

        // Example: the gsf package has index 6, so group 1, which has rank 3 and start weight 4.
        // The loop checks indexes 4 to 6 and needs count 3. A non-plugin name gives group -1, so
        // rank -1 and start 0; the loop then doesn't run and the result is false because 0 != -1.
        int group = getPluginGroupOfIndex(getPluginIndex(pkgName));
        int rank = getPluginRank(group);
        int start = getPluginWeight(group);
        int end = start + rank - 1;
        int count = 0;
        for (int i = start; i <= end; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && i == 4) {
                count++;
                continue;
            }
            if (!TextUtils.equals(ApiParamBuilder.getDeviceModel(), "vivo x9") && i == 9) {
                count++;
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i == 5) {
                count++;
                continue;
            }
            if (pkgList.contains(PluginUtil.getPluginPackage(i))) {
                count++;
            }
        }
        LogUtil2.o("PluginUtil", "ok count ... " + count);
        return count == rank;
    }

    public static int getPluginGroupOfPackage(String pkgName) {
        int pluginIndex = PluginUtil.getPluginIndex(pkgName);
        return getPluginGroupOfIndex(pluginIndex);
    }

    /**
     * 64-bit mode needs both a configured assistant and PlatSdkHelper reporting it as available.
     */
    public static boolean isB64Available(Context context) {
        boolean assistantAvailableCached = PlatSdkHelper.isAssistantAvailable(context);
        boolean existAssistant = GamePluginUtils.isConfigEnabled(context);
        Log.d("PluginUtil", "PluginUtil/switch2B64: " +
                "assistantAvailable: " + assistantAvailableCached + " existAssistant: " + existAssistant);
        return existAssistant && assistantAvailableCached;
    }

    /**
     * Accepts a plugin package name, or one with a trailing "b64" (the 64-bit download key).
     * Example: "com.android.vendingb64" is cut to "com.android.vending", whose index is 2, so it
     * is accepted. Empty or null gives false.
     */
    public static boolean isDownloadablePlugin(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        boolean isPlugin = isRegisteredPlugin(pkgName);
        if (isPlugin) {
            return true;
        }
        if (pkgName.endsWith("b64")) {
            int lastIndex = pkgName.lastIndexOf("b64");
            String substring = pkgName.substring(0, lastIndex);
            Log.d("PluginUtil", "downloadPlugin: " + substring);
            isPlugin = isRegisteredPlugin(substring);
            return isPlugin;
        }
        return false;
    }

    public static boolean isRegisteredPlugin(String pkgName) {
        int index = getPluginIndex(pkgName);
        return index >= 0;
    }

    public static boolean isWebPackage(String libName) {
        return TextUtils.equals("com.mibelor.web", libName)
                || TextUtils.equals("com.mibelor.android.browser", libName);
    }

    public static boolean isBrowserPackage(String pkgName) {
        return TextUtils.equals("com.mibelor.android.browser", pkgName);
    }

    public static boolean isGoogleCorePackage(String libName) {
        return TextUtils.equals("com.google.android.gms", libName)
                || TextUtils.equals("com.android.vending", libName);
    }

    public static boolean isLegacyPlugin(String libName) {
        return false;
    }

    /**
     * Synchronized on the class together with ensureForcePluginDataFlag, so two threads don't both
     * write the flag. Non-plugin names return false without touching preferences.
     */
    public static synchronized boolean shouldForcePluginData(String libName, Context context) {
        if (isRegisteredPlugin(libName)) {
            return ensureForcePluginDataFlag(context);
        } else {
            return false;
        }
    }

    /**
     * Returns true in both branches; the only effect is that the first call stores the
     * ".force.plugin.data.path" flag in sp_total_info.
     */
    public static synchronized boolean ensureForcePluginDataFlag(Context context) {
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        Boolean forcePlugin = helper.getBoolean(".force.plugin.data.path", false);
        if (forcePlugin) {
            return true;
        }
        helper.putBoolean2(".force.plugin.data.path", true);
        return true;
    }

    /**
     * A constant; the context is not used. Callers compile it as a regular expression and search
     * APK paths for it.
     */
    public static String getB64PathMarker(Context context) {
        return ".b64/";
    }

    /**
     * A fallback for the space's install check, used only while the assistant is ready but
     * PlatSdkHelper reports it unavailable. The package then counts as installed if its
     * AppExtraBean for userId is in install state and its install path exists.
     */
    public static boolean assumeGameInstalled(Context context, String pkgName, int userId) {
        if (AssistantAppManager.getInstance(context).isAssistantReady()
                && !PlatSdkHelper.isAssistantAvailable(context)) {
            AppExtraBean bean = GamePluginUtils.getAppExtraBean(context, pkgName, userId);
            Log.d("PluginUtil", "assumeGameInstalled: " + bean);
            if (bean != null && bean.isInstallState()
                    && bean.getInstallPath() != null
                    && PlatSdkHelper.isPathExists(context, bean.getInstallPath())
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks GameLibManager for the package's info under userId. An empty name or negative userId
     * gives false, a null manager is replaced by the singleton, and any exception is printed and
     * read as not installed.
     */
    public static boolean isGameInstalled(GameLibManager gameLibManager, String libName, int userId) {
        if (TextUtils.isEmpty(libName) || userId < 0) {
            return false;
        }
        try {
            if (gameLibManager == null) {
                gameLibManager = GameLibManager.getInstance();
            }
            PackageInfo packageInfo = gameLibManager.getPackageInfo(libName, userId);
            Log.d("PluginUtil", String.format("PluginUtil/isGameInstalled:thread(%s)" +
                            " libName(%s) packageInfo(%s)",
                    Thread.currentThread().getName(), libName, packageInfo));
            return packageInfo != null ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the store package sets state 1 in the vending_app_auto_update preferences; other names
     * are ignored. apply() writes asynchronously, but the in-memory value is visible to
     * isVendingAutoUpdating at once.
     */
    public static void markVendingAutoUpdating(String pkgName, Context context) {
        if ("com.android.vending".equals(pkgName)) {
            context.getSharedPreferences("vending_app_auto_update", Context.MODE_PRIVATE)
                    .edit().putInt("vending_auto_update_state", 1).apply();
            Log.d("PluginUtil", String.format("PluginUtil/checkVendingAutoUpdate:thread(%s)" +
                            " vending is auto updating",
                    Thread.currentThread().getName()));
        }
    }

    /**
     * Resets the same state to 0, again only for the store package.
     */
    public static void clearVendingAutoUpdate(String pkgName, Context context) {
        if ("com.android.vending".equals(pkgName)) {
            context.getSharedPreferences("vending_app_auto_update", Context.MODE_PRIVATE)
                    .edit().putInt("vending_auto_update_state", 0).apply();
            Log.d("PluginUtil", String.format("PluginUtil/clearVendingAutoUpdate:thread(%s)" +
                            " set vending is not auto update",
                    Thread.currentThread().getName()));
        }
    }

    /**
     * True only for the store package with state 1; any other package, or no stored state (default
     * 0), gives false.
     */
    public static boolean isVendingAutoUpdating(String pkgName, Context context) {
        if ("com.android.vending".equals(pkgName)) {
            SharedPreferences sp = context.getSharedPreferences("vending_app_auto_update",
                    Context.MODE_PRIVATE);
            int state = sp.getInt("vending_auto_update_state", 0);
            Log.d("PluginUtil", String.format("PluginUtil/isVendingAutoUpdate:thread(%s)" +
                            " state(%s)",
                    Thread.currentThread().getName(), state));
            if (state == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one statistics event at once, keyed 136000, with a JSON payload of the store package
     * and the given position value. A JSON error is printed and the event still goes out with
     * whatever the object holds.
     */
    public static void uploadVendingUpdate(int state, Context context) {
        Log.d("PluginUtil", String.format("PluginUtil/uploadVendingUpdate:thread(%s) " +
                        "position(%s)",
                Thread.currentThread().getName(), state));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", "com.android.vending");
            jsonObject.put("position", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.d("PluginUtil", "uploadAPPRemove jsonObject: " + jsonObject.toString());
        StatisticsBuilder.getInstance().builder().setDescription("Vending自更新")
                .setPriKey1(136000).setStringKey1(jsonObject.toString())
                .buildImmediate(context);
    }

    public static boolean isGameInstalledByName(String pkgName) {
        return isGameInstalled(GameLibManager.getInstance(), pkgName, 0);
    }

    public static void initApplication(Application application) {

    }

    /**
     * Sums the size of each entry whose InstallInfo needs an update; an empty list gives 0.
     */
    public static long getTotalUpdateSize(List<GoogleAppInfo> list) {
        long totalSize = 0;
        for (GoogleAppInfo gi : list) {
            InstallInfo bean = gi.installInfo;
            if (bean.isNeedUpdate()) {
                totalSize = totalSize + bean.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Sums size minus currnetPos over all entries. Example: 50 MB with 20 MB done plus 10 MB not
     * started gives 40 MB. A null or empty list gives 0.
     */
    public static long getRemainingDownloadSize(List<GoogleAppInfo> downloadInfo) {
        long remain = 0;
        int size;
        if (downloadInfo != null && (size = downloadInfo.size()) != 0) {
            for (int i = 0; i < size; i++) {
                GoogleAppInfo gi = downloadInfo.get(i);
                remain += (gi.size - gi.currnetPos);
            }
        }
        return remain;
    }

    public static boolean isAssistantInstalled(Context context) {
        return GamePluginUtils.isConfigEnabled(context);
    }

    public static boolean isDisplayStyleEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "global_config");
        // Only the stored value 36 enables this; a missing value reads as -1.
        return helper.getInt("defDisplayStyle", -1) == 36;
    }

    /**
     * Both the display style and the user's allow_import_plugin setting must be on; the setting
     * defaults to off.
     */
    public static boolean isAllowImportPlugin(Context context) {
        if (!isDisplayStyleEnabled(context)) {
            return false;
        }
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        return helper.getBoolean("allow_import_plugin", false);
    }

    public static void setAllowImportPlugin(Context context, boolean allow) {
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        helper.putBoolean2("allow_import_plugin", allow);
    }

    /**
     * Checks the entries that would be imported natively: each with a native copy, except the
     * downloads provider and packages whose import failed before. It returns false as soon as one
     * of them is not installed in the space, and true for a null or empty list or when all are
     * installed.
     */
    public static boolean canCancelOrImportNative(Context context, List<GoogleAppInfo> list) {
        List<GoogleAppInfo> filterList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (GoogleAppInfo bean : list) {
                Log.d("PluginUtil", "cancelOrImportNative bean: " + bean);
                if (TextUtils.equals(bean.packageName, "com.android.providers.downloads")
                        || !bean.nativeHave
                        || isImportNativeFailed(context, bean.packageName)) {
                    continue;
                }
                filterList.add(bean);
            }
        }
        Log.d("PluginUtil", "cancelOrImportNative list: " + list);
        Log.d("PluginUtil", "cancelOrImportNative mList: " + filterList);
        if (filterList.size() > 0) {
            GameLibManager gameLibManager = GameLibManager.getInstance();
            for (GoogleAppInfo bean : filterList) {
                boolean gameInstalled = isGameInstalled(gameLibManager, bean.packageName, 0);
                Log.d("PluginUtil", "cancelOrImportNative gameInstalled: " + gameInstalled
                        + " bean.packageName: " + bean.packageName);
                if (!gameInstalled) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * One boolean per package name in the IMPORT_NATIVE_GAME_FAILURE preferences; unmarked
     * packages read as false.
     */
    public static boolean isImportNativeFailed(Context context, String pkgName) {
        return SharedPrefsHelper.open(context, "IMPORT_NATIVE_GAME_FAILURE")
                .getBoolean(pkgName, false);
    }

    /**
     * Writes only when the display style is enabled; otherwise the call changes nothing and
     * isImportNativeFailed keeps its old answer.
     */
    public static void setImportNativeFailed(Context context, String pkgName, boolean failed) {
        if (!isDisplayStyleEnabled(context)) {
            return;
        }
        SharedPrefsHelper helper = SharedPrefsHelper.open(context,
                "IMPORT_NATIVE_GAME_FAILURE");
        helper.putBoolean2(pkgName, failed);
    }

    public static boolean isPluginUnavailable(Context context) {
        return !SwitchConfig.getInstance(context).isSwitcherEnabled();
    }

    /**
     * The entrance setting defaults to true, so only an explicit false turns it off; a null
     * context gives false.
     */
    public static boolean isGoogleAccountEntranceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        boolean result = helper.getBoolean(
                "SP_GOOGLE_ACCOUNT_ENTRANCE", true);
        return result;
    }

    /**
     * Returns -1 when the context is null or the account entrance is off; otherwise the stored
     * default display style, -1 if none.
     */
    public static int getGoogleAccountDisplayStyle(Context context) {
        if (context == null) {
            return -1;
        }
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_total_info");
        boolean result = helper.getBoolean(
                "SP_GOOGLE_ACCOUNT_ENTRANCE", true);
        if (!result) {
            return -1;
        }
        SharedPrefsHelper helper2 = SharedPrefsHelper.open(context, "global_config");
        return helper2.getInt("defDisplayStyle", -1);
    }

    public static String getSignStr(Context context, String apkPath) {
        return getSignStr(context, apkPath, null);
    }

    /**
     * Returns the first signature of the APK as a char string, or "" when the context is null, the
     * path is empty or no signature can be read.
     */
    public static String getSignStr(final Context context, final String apkPath, final String pkgName) {
        String signStr = "";
        if (context != null && !TextUtils.isEmpty(apkPath)) {
            File file = new File(apkPath);
            // large APKs inside the app's own directory keep a cached signature
            boolean useCache = apkPath.contains(context.getPackageName()) && file.exists()
                    && file.length() > 536870912L;
            // The cache is used only for files over 536870912 bytes (512 MiB) inside the host
            // package's directory. On a hit the cached string is returned at once, and a
            // background task on ThreadPool.io reads the signature again and overwrites the cache.
            // The first call reads synchronously and fills the cache below.
            if (useCache) {
                String cachedSign = SharedPrefsHelper.open(context, "games_info_config").getString(apkPath, "");
                if (!TextUtils.isEmpty(cachedSign)) {
                    LogUtil2.d("PluginUtil", "getSignStr\t" + apkPath + ", cSign = " + cachedSign);
                    // return the cached value and refresh it in the background
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            String newSign = readSignStr(context, apkPath, pkgName);
                            LogUtil2.d("PluginUtil", "getSignStr\t" + apkPath + ",new signStr = " + newSign);
                            SharedPrefsHelper.open(context, "games_info_config").putString(apkPath, newSign);
                        }
                    });
                    return cachedSign;
                }
            }
            Log.d("PluginUtil", String.format("PluginUtil/getSignStr:thread(%s) apkPath(%s) exist(%s)",
                    Thread.currentThread().getName(), apkPath, file.exists()));
            try {
                signStr = readSignStr(context, apkPath, pkgName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            LogUtil2.d("PluginUtil", "getSignStr\t" + apkPath + "\t" + signStr);
            // Stores the fresh result, even an empty one. An empty cached value never counts as a
            // hit, so such a file is read synchronously again next time.
            if (useCache) {
                SharedPrefsHelper.open(context, "games_info_config").putString(apkPath, signStr);
            }
        }
        return signStr;
    }

    /**
     * Gets the signature by one of three routes. An APK in the assistant, when the assistant's
     * target SDK needs compatibility with 28, is read through PlatSdkHelper. A package outside the
     * host directory under /data, or a missing file, is read from the installed package when a
     * name is given, falling back to the archive. Anything else is read straight from the archive.
     */
    private static String readSignStr(Context context, String apkPath, String pkgName) {
        String signStr = "";
        try {
            if (PlatSdkHelper.isPathInAssistant(context, apkPath)
                    && PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                signStr = PlatSdkHelper.getSignStrFromAssistant(context, apkPath);
            } else {
                PackageManager packageManager = context.getPackageManager();
                // A path under /data that doesn't belong to the host package is treated as another
                // app's install location, so the installed package's info is asked for first.
                boolean externalPath = !apkPath.contains(context.getPackageName()) && apkPath.startsWith("/data");
                File file = new File(apkPath);
                PackageInfo packageInfo;
                if (!TextUtils.isEmpty(pkgName) && (externalPath || !file.exists())) {
                    packageInfo = PackageManagerHelper.getInstance(context)
                            .getNativePackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    if (packageInfo == null) {
                        packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                    }
                } else {
                    packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                }
                if (packageInfo != null) {
                    // Only the first signature is used. Any Throwable, including a missing
                    // signatures array, is caught below and leaves "".
                    signStr = packageInfo.signatures[0].toCharsString();
                } else {
                    Log.e("PluginUtil", String.format("PluginUtil/getSignStr:thread(%s) apkPath(%s) " +
                                    "can not get packageInfo or signatures",
                            Thread.currentThread().getName(), apkPath));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return signStr;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isPluginSkipped(String libName, boolean pluginPkg) {
        return false;
    }

    /**
     * Fixed values for groups 0, 1 and 2 (0.5, 0.4 and 0.3); any other group gets 0.5.
     */
    public static float getPluginRatio(int group) {
        if (group == 0) {
            return 0.5f;
        } else if (group == 1) {
            return 0.4f;
        } else if (group == 2) {
            return 0.3f;
        }
        return 0.5f;
    }

    /**
     * The first plugin index of each group, so with getPluginRank it spans the group: 0 to 3, 4 to
     * 6 and 7 to 10. Other groups give 0.
     */
    public static int getPluginWeight(int group) {
        if (group == 0) {
            return 0;
        } else if (group == 1) {
            return 4;
        } else if (group == 2) {
            return 7;
        }
        return 0;
    }

    /**
     * Splits plugin indexes into three groups by range. -1 (no plugin), 11 and any other value
     * outside 0 to 10 give -1.
     */
    public static int getPluginGroupOfIndex(int pluginIndex) {
        if (pluginIndex >= 0 && pluginIndex < 4) {
            return 0;
        } else if (pluginIndex >= 4 && pluginIndex < 7) {
            return 1;
        } else if (pluginIndex >= 7 && pluginIndex < 11) {
            return 2;
        }
        return -1;
    }

    /**
     * The number of indexes in each group, matching the ranges in getPluginGroupOfIndex; -1 for
     * other groups.
     */
    public static int getPluginRank(int group) {
        if (group == 0) {
            return 4;
        } else if (group == 1) {
            return 3;
        } else if (group == 2) {
            return 4;
        }
        return -1;
    }

    public static boolean isPluginAutoIntercept(Context context) {
        // Defaults to true when nothing has been stored.
        return SharedPrefsHelper.open(context, "sp_total_info").getBoolean("key_plugin_auto_intercept", true);
    }

    public static void setPluginIntercept(Context context, boolean auto) {
        LogUtil2.d("PluginUtil", "setPluginIntercept auto:" + auto);
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("key_plugin_auto_intercept", auto);
    }

    /**
     * Starts the safetynet plugin's service inside the space for user 0 through GameLibManager,
     * not through the system.
     */
    public static void startSafetyNetService() {
        Intent safetyNetService = new Intent();
        safetyNetService.setComponent(new ComponentName("com.mibelor.safetynet",
                "com.mibelor.safetynet.SafetyNetService"));
        GameLibManager.getInstance().startService(0, safetyNetService);
    }

    /**
     * A fixed set of names, plus whatever NativeVpnHelper accepts as its native VPN package.
     */
    public static boolean isPreinstalledPackage(String libName) {
        return TextUtils.equals(libName, "com.mibelor.android.vending")
                || TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.google.android.play.games")
                || TextUtils.equals(libName, "com.exce.wv")
                || TextUtils.equals(libName, "com.mibelor.safetynet")
                || NativeVpnHelper.isNativeVpnPackage(libName)
                || TextUtils.equals(libName, "com.mibelor.android.browser")
                || TextUtils.equals(libName, "com.google.ar.core");
    }

    public static boolean isVendingOrPlayGames(String libName) {
        return TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.google.android.play.games");
    }

    public static boolean isVendingOrWebView(String libName) {
        return TextUtils.equals(libName, "com.android.vending")
                || TextUtils.equals(libName, "com.exce.wv");
    }

    /**
     * Adds a type score (0 for 0, 5 for 1, 20 for 2, 0 for others) to a size score (10 under 25
     * MiB, 20 under 30 MiB, 30 from 30 MiB up). Example: type 2 with 28 MiB gives 20 + 20 = 40.
     */
    public static int getPluginPriority(int installType, long size) {
        int priority = 0;
        if (installType == 0) {
            priority = priority + 0;
        } else if (installType == 1) {
            priority = priority + 5;
        } else if (installType == 2) {
            priority = priority + 20;
        }
        if (size < (long) 25 * 1024 * 1024) {
            priority = priority + 10;
        } else if (size < (long) 30 * 1024 * 1024) {
            priority = priority + 20;
        } else {
            priority = priority + 30;
        }
        return priority;
    }

    // Other names the callers use for the checks above.

    public static boolean isPlugin(String pkgName) {
        return isPluginPackage(pkgName);
    }

    public static boolean isRegisteredPluginFor(String pkgName) {
        return isRegisteredPlugin(pkgName);
    }

    public static String getPackageName(int pluginIndex) {
        return getPluginPackage(pluginIndex);
    }

    public static boolean isReservedPackage(String pkgName) {
        return isKnownPackage(pkgName);
    }

    /**
     * The plugins a user may import as ordinary apps: the store and games packages.
     */
    public static boolean isImportablePlugin(String pkgName) {
        return isVendingOrGamesPackage(pkgName);
    }

    public static String getSignature(Context context, String apkPath, String pkgName) {
        return getSignStr(context, apkPath, pkgName);
    }

    public static int getIndexOfPkg(String pkgName) {
        return getPluginIndex(pkgName);
    }

    public static int getPluginGroup(int pluginIndex) {
        return getPluginGroupOfIndex(pluginIndex);
    }

    /** Installed inside the space. */
    public static boolean pkgIsInstall(String pkgName) {
        return isGameInstalledByName(pkgName);
    }

    /** The Google and plugin packages, which the app lists never show. */
    public static boolean doNotShowGMS(String pkgName) {
        return isSupportedPackage(pkgName);
    }

    /** The app's own helper packages, hidden from the user's game lists. */
    public static boolean isHide(String pkgName) {
        return isKnownPackage(pkgName);
    }

    public static boolean isInternalApp(String pkgName) {
        return isKnownPackage(pkgName);
    }

    public static boolean isVendingOrGms(String pkgName) {
        return isGoogleCorePackage(pkgName);
    }

    public static boolean isCorePlugin(String pkgName) {
        return isGoogleCorePackage(pkgName);
    }

    public static boolean isExtraPlugin(String pkgName) {
        return isKnownPackage(pkgName);
    }

    /** A game of the app's maker itself (its own package names). */
    public static boolean isFirstPartyGame(String pkgName) {
        // Null gives false.
        return pkgName != null && pkgName.startsWith("com.mibelor.");
    }

    /** The 64-bit space (assistant) can run on this device. */
    public static boolean isSpaceSupported() {
        // An empty 64-bit ABI list means the device runs only 32-bit code.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isSpaceEnabled(Context context) {
        return isB64Available(context);
    }

    /** One of the local plugins (getLocalPluginPackages) is installed in the space. */
    public static boolean hasLocalPlugin(Context context) {
        // Asks the space, not the system, about each local plugin; the first one found returns
        // true.
        for (String pkg : getLocalPluginPackages()) {
            if (isGameInstalledByName(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean[] getPluginDownInfo(Context context) {
        return getPluginInstalledFlags(context);
    }

    public static boolean needUpdate(String pkgName, String apkPath, Context context, boolean newPlugin) {
        return needsAssetPluginUpdate(pkgName, apkPath, context, newPlugin);
    }

    public static boolean isSwitch2B64(Context context) {
        return isB64Available(context);
    }

    public static List<String> getNativePlugins(Context context) {
        return getAutoInstallPackages(context);
    }

    public static void classifyPlugins(Context context, List<GoogleAppInfo> pluginInfos, List<InstallInfo> installInfos,
                                       int[] downloadPkgIndex, int[] downloadPkgNum) {
        scanPluginInstallState(context, pluginInfos, installInfos, downloadPkgIndex, downloadPkgNum);
    }

    public static void updatePluginStates(Context context, List<GoogleAppInfo> pluginInfos) {
        startPendingDownloads(context, pluginInfos);
    }

    public static void initUpdateInfo(Context context, GoogleAppInfo stateBean) {
        initDownloadRecord(context, stateBean);
    }

    public static boolean needReinstall(Context context, List<GoogleAppInfo> list) {
        return canCancelOrImportNative(context, list);
    }

    public static String getOldApkPathRegex(Context context) {
        return getB64PathMarker(context);
    }

    /** The packages that start with PlatSdk.buildLoginBundle, as StartConsumer picks them. */
    public static boolean needAffinityExtras(String pkgName) {
        return isVendingOrWebView(pkgName);
    }

    /**
     * Reads the installed state of the plugin packages from the system again, so that
     * getPluginInstalledFlags (which uses the package cache) sees installs and removals made
     * meanwhile. With force false the cache stays as it is.
     */
    public static void refreshPluginState(Context context, boolean force) {
        if (!force) {
            return;
        }
        PackageManagerHelper helper = PackageManagerHelper.getInstance(context);
        for (int i = 0; i < 11; i++) {
            String pkgName = getPluginPackage(i);
            helper.removeNativePackageInfo(pkgName);
            helper.forceReadNativeAppInfo(pkgName);
        }
    }

    /**
     * A flag kept per plugin (by package or by its apk path): set when its install fails, and
     * carried from the package to the path that resolveGamePath picks.
     */
    public static boolean getPluginFlag(String key) {
        // Reads through the application from AppContext rather than a caller's context, so it
        // needs no context argument but requires that application to be set.
        return SharedPrefsHelper.open(com.zero.support.core.AppContext.getApplication(), "sp_plugin_flag")
                .getBoolean(key, false);
    }

    public static void setPluginFlag(Context context, String key, boolean flag) {
        // Writes to the same sp_plugin_flag file that getPluginFlag reads.
        SharedPrefsHelper.open(context, "sp_plugin_flag").putBoolean(key, flag);
    }

    /**
     * The plug-in build's pair of checks, as the settings, about and opinion pages test them
     * (isFeatureDisabled && isPluginUnavailable): the build flag, and the market switch being off.
     * With the flag off (this build) plugins are updated locally, server updates of the app are
     * taken, and the purchase pages open.
     */
    public static boolean isCentralControlEnabled() {
        // isFeatureDisabled returns false, so this returns false.
        return isFeatureDisabled();
    }

    public static boolean isCentralControlled(Context context) {
        return isPluginUnavailable(context);
    }

    public static boolean isLocalPluginFirst() {
        return isFeatureDisabled();
    }

    /**
     * isFeatureDisabled returns false, and && stops there, so isPluginUnavailable is not called
     * and this returns false.
     */
    public static boolean isPluginMode(Context context) {
        return isFeatureDisabled() && isPluginUnavailable(context);
    }

    /** Hide mode of the plug-in build (isPluginMode), in which the guides and new layouts stay hidden. */
    public static boolean isHide(Context context) {
        return isPluginMode(context);
    }
}

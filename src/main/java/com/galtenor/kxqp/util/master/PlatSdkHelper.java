package com.galtenor.kxqp.util.master;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.ggspace.main.R;
import com.mibelor.io.copy.FileCopier;
import com.android.app.util.log.AppLogger;
import com.mibelor.util.StorageUtils;
import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.InstallPositionBeanResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.install.CopyApkResult;
import com.galtenor.kxqp.pc.bean.FileCountInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.AppInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatSdkHelper {
    /**
     * Assistant package name that setCanReadOfFile reads lazily from the GameLibManager bundle.
     * Null means it hasn't been read yet, and an absent bundle stores the empty string. Nothing in
     * this class resets it, so after the first read it stays fixed for the life of the process.
     */
    private static String assistantPkgCache = null;
    /**
     * Together plugins: packages whose install position flags must all agree, each mapped to the
     * plugin type number it was looked up with. The static block fills it once. In
     * isValidTogetherList, HashMap iteration order decides which package sets the reference flag;
     * isValidTogether moves com.google.android.gms to the front itself.
     */
    public static final Map<String, Integer> pkgPositionFlags = new HashMap<>(4);
    /**
     * Packages that copyApkToAssistant always installs with position 0, whatever position the
     * caller asked for. It holds only the type 8 plugin package.
     */
    public static final Map<String, Integer> mustInstallToMasterPkgs = new HashMap<>(1);

    /**
     * Packages for which copyApkToAssistant skips show64AppIcon when a 64-bit APK can't go to the
     * assistant. Arrays.asList gives a fixed-size list, so adding to it at run time throws.
     */
    private static final List<String> blockedTogetherPkgs = Arrays.asList("com.facebook.katana", "com.facebook.orca", "com.facebook.lite", "com.twitter.android", "com.evernote", "com.tencent.mm", "com.tencent.mobileqq");

    /**
     * Time in milliseconds of the last forced assistant-info refresh in checkAssistantAvailable,
     * which writes it under the write lock. Because it starts at 0, the first forced refresh runs
     * at once: any current time is more than 20000 ms past it.
     */
    public static long lastAssistantCheckTime = 0;
    /**
     * Cached result of the last availability check. It starts false, so every caller that reads it
     * through isAssistantAvailable treats the assistant as unavailable until
     * checkAssistantAvailable or setAssistantAvailable runs.
     */
    private static boolean assistantAvailable = false;

    /**
     * Guards assistantAvailable. checkAssistantAvailable holds the write lock for the whole check,
     * including the provider calls and a possible forced refresh, so isAssistantAvailable callers
     * wait until it finishes instead of seeing a half-done result.
     */
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static Lock readLock = rwLock.readLock();
    private static Lock writeLock = rwLock.writeLock();
    /**
     * True only while checkAssistantAvailable runs its forced refresh. isAssistantChecking reads
     * it without taking the lock.
     */
    private static boolean assistantChecking = false;

    static {
        // Types 3, 6 and 7 are together plugins on every API level. Each value equals the type
        // number passed to getPluginPackage.
        pkgPositionFlags.put(PluginUtil.getPluginPackage(3), 3);
        pkgPositionFlags.put(PluginUtil.getPluginPackage(6), 6);
        // Below API 26 the type 4 plugin also has to share the install position. From API 26 up it
        // is not in the map, so it is placed on its own.
        if (Build.VERSION.SDK_INT < 26) {
            pkgPositionFlags.put(PluginUtil.getPluginPackage(4), 4);
        }
        pkgPositionFlags.put(PluginUtil.getPluginPackage(7), 7);
        // The type 8 plugin never goes to the assistant, because copyApkToAssistant forces its
        // position to 0.
        mustInstallToMasterPkgs.put(PluginUtil.getPluginPackage(8), 8);
    }

    /**
     * The launch's move into the assistant when its switch is on (no dialog): the pass that moves the
     * games that must run there, as when the assistant becomes available; while it isn't available yet,
     * the correlation broadcast asks for it first, as the guide dialog's no-dialog path does.
     */
    public static void autoMoveToAssistant(Context context) {
        // A null context does nothing, so callers may pass one that is already gone.
        if (context == null) {
            return;
        }
        // Reads only the cached flag and starts no new check, so the branch taken depends on the
        // last checkAssistantAvailable or setAssistantAvailable call.
        if (isAssistantAvailable(context)) {
            MainHelper.reinstallApp(context);
        } else {
            MainHelper.sendCorrelationBroadcast(context);
        }
    }

    /** True when the assistant app isn't installed on the device. */
    public static boolean isAssistantMissing(Context context) {
        return !GamePluginUtils.isAssistantInstalled(context);
    }

    /**
     * True only when the assistant app is installed but the cached availability flag is false. A
     * missing assistant gives false here, so callers tell the two states apart with
     * isAssistantMissing. Example: an assistant that is installed but was never checked gives
     * true, because the cache starts false.
     */
    public static boolean isAssistantUnavailable(Context context) {
        return (!GamePluginUtils.isAssistantInstalled(context) || isAssistantAvailable(context)) ? false : true;
    }

    /**
     * Checks that every together plugin with a stored position flag uses the same flag, and
     * repairs stored flags that don't match where the APK actually lies. A 64-bit host returns
     * true at once. Records with flag -1 are ignored, an empty install path ends the check with
     * true, and the first differing flag ends it with false. Flags are read and saved through
     * GamePluginUtils with vuid 0, so the repairs persist for later calls such as
     * copyApkToAssistant.
     */
    public static boolean isValidTogether(Context context) {
        if (ArchCompatManager.getInstance(context).is64Bit()) {
            return true;
        }
        // When com.google.android.gms is a key, it goes to the head of the list, so its flag
        // becomes the reference the others are compared with. Example: keys in map order [a, gms,
        // b] give [gms, a, b].
        Set<String> pkgs = pkgPositionFlags.keySet();
        List<String> pkgsOrder = new ArrayList<>();
        for (String pkg : pkgs) {
            if (TextUtils.equals(pkg, "com.google.android.gms")) {
                pkgsOrder.add(0, pkg);
            } else {
                pkgsOrder.add(pkg);
            }
        }
        Iterator<String> iterator = pkgsOrder.iterator();
        boolean assistantAppInstalled = GamePluginUtils.isAssistantInstalled(context);
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:thread(%s) assistantAppInstalled(%s)", Thread.currentThread().getName(), Boolean.valueOf(assistantAppInstalled)));
        int firstPkgInAssistance = -1;
        int valid = 0;
        while (iterator.hasNext()) {
            String pkg2 = iterator.next();
            AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, pkg2, 0);
            int positionFlag = appExtraBean.getPositionFlag();
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:thread(%s) pkg(%s) positionFlag(%x)", Thread.currentThread().getName(), pkg2, Integer.valueOf(positionFlag)));
            // -1 means no stored position, so such a plugin neither sets the reference nor breaks
            // it.
            if (positionFlag == -1) {
                continue;
            } else {
                String installPath = appExtraBean.getInstallPath();
                // An empty install path stops the whole check with true, even if plugins later in
                // the list disagree.
                if (TextUtils.isEmpty(installPath)) {
                    return true;
                }
                // For Google Play services the expected flag comes from the ABI of its installed
                // APK, not from where the file lies. 262144 is the default, and an APK whose type
                // passes the support check moves it to 0. Example on a 32-bit host: arch type 1 or
                // 0 gives 0, and arch type 2 keeps 262144.
                if (positionFlag != -1 && "com.google.android.gms".equals(pkg2)) {
                    int gsmPosition = 262144;
                    if (ArchCompatManager.getInstance(context).is64Bit()) {
                        if (!isSupport64Bit(context, installPath)) {
                            gsmPosition = 0;
                        }
                        isPathInAssistant(context, installPath);
                    } else if (isSupport32Bit(context, installPath)) {
                        gsmPosition = 0;
                    }
                    Log.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:thread(%s) gsmPosition(%x) positionFlag(%x)", Thread.currentThread().getName(), Integer.valueOf(gsmPosition), Integer.valueOf(positionFlag)));
                    // Only a differing flag is written back. positionFlag is updated too, so the
                    // comparison below uses the repaired value.
                    if (gsmPosition != positionFlag) {
                        appExtraBean.setPositionFlag(gsmPosition);
                        GamePluginUtils.saveAppExtraBean(context, appExtraBean);
                        positionFlag = gsmPosition;
                    }
                } else if (positionFlag != -1 && PlatSdk.getInstance().getPackageInfo(appExtraBean.getPackageName(), appExtraBean.getUid()) != null) {
                    boolean update = false;
                    // Maps the APK's location to a flag. On a 64-bit host a path inside the
                    // assistant gives 0 and any other path gives 262144; on a 32-bit host it is
                    // the other way round. Only the two values 0 and 262144 are switched, and any
                    // other value is kept. Example on a 32-bit host: a path outside the assistant
                    // with flag 262144 becomes 0.
                    if (ArchCompatManager.getInstance(context).is64Bit()) {
                        if (isPathInAssistant(context, installPath)) {
                            if (positionFlag == 262144) {
                                update = true;
                                positionFlag = 0;
                            }
                        } else if (positionFlag == 0) {
                            update = true;
                            positionFlag = 262144;
                        }
                    } else if (!isPathInAssistant(context, installPath)) {
                        if (positionFlag == 262144) {
                            update = true;
                            positionFlag = 0;
                        }
                    } else if (positionFlag == 0) {
                        update = true;
                        positionFlag = 262144;
                    }
                    if (update) {
                        appExtraBean.setPositionFlag(positionFlag);
                        GamePluginUtils.saveAppExtraBean(context, appExtraBean);
                    }
                    Log.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:thread(%s) needUpdate(%s), pkg(%s) set 32 flag", Thread.currentThread().getName(), Boolean.valueOf(update), pkg2, Integer.valueOf(positionFlag)));
                }
                LogUtil.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:i(%d) pkg(%s) positionFlag(%x), firstPkgInAssistance(%x)", Integer.valueOf(valid), pkg2, Integer.valueOf(positionFlag), Integer.valueOf(firstPkgInAssistance)));
                // The first plugin with a set flag fixes the reference. valid is only ever raised
                // to 1 and works as a seen-first marker. Example: gms at 0 followed by a plugin at
                // 262144 returns false.
                if (positionFlag != -1) {
                    if (valid == 0) {
                        valid++;
                        firstPkgInAssistance = positionFlag;
                    } else if (firstPkgInAssistance != positionFlag) {
                        Log.e("PlatSdkHelper", String.format("PlatSdkHelper/isValidToghter:not first and invalid install position i(%d) pkg(%s) positionFlag(%x), firstPkgInAssistance(%x)", Integer.valueOf(valid), pkg2, Integer.valueOf(positionFlag), Integer.valueOf(firstPkgInAssistance)));
                        return false;
                    }
                }
            }
        }
        // Reached when no two set flags differ, including when no flag is set at all.
        return true;
    }

    /**
     * Lists the together plugins whose stored flag differs from the first set flag, repairing
     * flags on the way like isValidTogether. Unlike that method, it also runs on 64-bit hosts,
     * skips a plugin with an empty install path instead of returning, never stops early, and uses
     * map order without moving Google Play services first. Example: flags 0, 262144, 0 in map
     * order list only the second package.
     */
    public static List<String> isValidTogetherList(Context context) {
        List<String> list = new ArrayList<>();
        Set<String> pkgs = pkgPositionFlags.keySet();
        Iterator<String> iterator = pkgs.iterator();
        // Plugins other than gms are repaired only when the assistant app isn't installed.
        boolean exitAssistan = GamePluginUtils.isAssistantInstalled(context);
        // Fewer than two keys can't disagree, so the empty list is returned before any record is
        // read.
        if (pkgs.size() < 2) {
            return list;
        }
        int firstPositionFlag = -1;
        int valid = 0;
        while (iterator.hasNext()) {
            String pkg = iterator.next();
            AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, pkg, 0);
            int positionFlag = appExtraBean.getPositionFlag();
            String installPath = appExtraBean.getInstallPath();
            // Unlike isValidTogether, an empty install path only skips this plugin and the loop
            // goes on.
            if (TextUtils.isEmpty(installPath)) {
                continue;
            }
            Log.d("PlatSdkHelper", "isValidTogetherList: " + pkg + "\t" + positionFlag + ", exitAssistan = " + exitAssistan + ", path = " + appExtraBean.getInstallPath() + " " + appExtraBean);
            if (positionFlag != -1 && "com.google.android.gms".equals(pkg)) {
                int gsmPosition;
                // On a 64-bit host, an APK that fails isSupport64Bit (type 1 or any type other
                // than 0 and 2) gives 0. On a 32-bit host, an APK that passes isSupport32Bit (type
                // 0 or 1) gives 0. Every other case gives 262144. Example on a 64-bit host: arch
                // type 1 gives 0, and arch type 2 gives 262144.
                if (ArchCompatManager.getInstance(context).is64Bit() ? !isSupport64Bit(context, installPath) : isSupport32Bit(context, installPath)) {
                    gsmPosition = 0;
                } else {
                    gsmPosition = 262144;
                }
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/isValidTogetherList:thread(%s) gsmPosition(%x) positionFlag(%x)", Thread.currentThread().getName(), Integer.valueOf(gsmPosition), Integer.valueOf(positionFlag)));
                if (gsmPosition != positionFlag) {
                    appExtraBean.setPositionFlag(gsmPosition);
                    GamePluginUtils.saveAppExtraBean(context, appExtraBean);
                    positionFlag = gsmPosition;
                }
                Log.d("PlatSdkHelper", "isValidTogetherList: " + gsmPosition + "\t" + positionFlag);
            } else if (positionFlag != -1 && !exitAssistan && PlatSdk.getInstance().getPackageInfo(appExtraBean.getPackageName(), appExtraBean.getUid()) != null) {
                boolean needUpdate = false;
                if (ArchCompatManager.getInstance(context).is64Bit()) {
                    if (isPathInAssistant(context, installPath)) {
                        if (positionFlag == 262144) {
                            needUpdate = true;
                            positionFlag = 0;
                        }
                    } else if (positionFlag == 0) {
                        needUpdate = true;
                        positionFlag = 262144;
                    }
                } else if (!isPathInAssistant(context, installPath)) {
                    if (positionFlag == 262144) {
                        needUpdate = true;
                        positionFlag = 0;
                    }
                } else if (positionFlag == 0) {
                    needUpdate = true;
                    positionFlag = 262144;
                }
                // Only a changed flag is saved, but the local positionFlag used below is the
                // repaired one either way.
                if (needUpdate) {
                    appExtraBean.setPositionFlag(positionFlag);
                    GamePluginUtils.saveAppExtraBean(context, appExtraBean);
                }
                Log.e("PlatSdkHelper", "isValidTogetherList: repair " + appExtraBean.getPackageName() + ", needUpdate = " + needUpdate + ", positionFlag = " + positionFlag + ", uid = " + appExtraBean.getUid());
            }
            Log.d("PlatSdkHelper", "isValidTogetherList: " + pkg + "\t" + positionFlag);
            if (positionFlag == -1) {
                continue;
            }
            // The first package with a set flag is only recorded. Each later package that differs
            // from it is added, so the reference package itself is never in the list.
            if (valid == 0) {
                valid++;
                firstPositionFlag = positionFlag;
                continue;
            }
            if (firstPositionFlag != positionFlag) {
                Log.e("PlatSdkHelper", "isValidTogetherList:not together reinstall  " + pkg);
                list.add(pkg);
            }
        }
        return list;
    }

    /**
     * Same test as isPositionManagedPkg without the explicit null check. HashMap accepts a null
     * key in a lookup and gives false.
     */
    public static boolean isTogetherPlugin(String pkg) {
        return pkgPositionFlags.containsKey(pkg);
    }

    /**
     * Decides whether an APK goes to the assistant or stays in (or returns to) the main app, moves
     * the APK and the game data as needed, and reports the outcome. The returned CopyApkResult
     * starts with code 1 and the given path. positionFlag ends as 262144 on the assistant side and
     * 0 on the main side, and flag is the caller's flags with 262144 ORed in on the assistant-side
     * branches. Codes set here: -4 when a 64-bit APK can't go to the assistant, -10 when pulling
     * the APK back fails, or the code from copyPackageToAssistant.
     */
    public static CopyApkResult copyApkToAssistant(Context context, int vuid, String packageName, String filepath, boolean e64, int flag, int mPosition) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkToAssistant:thread(%s) packageName(%s) filepath(%s) flags(%x) position(%s)", Thread.currentThread().getName(), packageName, filepath, Integer.valueOf(flag), Integer.valueOf(mPosition)));
        // Reads the server-controlled install position for non-plugin games. isInstall32 or
        // isInstall64 is true only when the server asks for it and the APK it checks has arch type
        // 0.
        InstallPositionBeanResult result = installPositionAction(packageName, context, flag, filepath, e64);
        CopyApkResult copyResult = new CopyApkResult();
        copyResult.setFilePath(filepath);
        copyResult.setCode(1);
        File copiedFilePath = new File(filepath);
        // Plugin type of the package. Data moves between the apps only when it is -1.
        int gamePosition = PluginUtil.getPluginType(packageName);
        // Opens the source up before any copy. A single file is made world-readable and its parent
        // folders are walked by setCanReadOfFile. A split-APK folder is also made
        // world-executable, and each direct child becomes world-readable and world-writable, so
        // another app's process can read the files by path.
        if (copiedFilePath.exists()) {
            if (copiedFilePath.isFile()) {
                setCanReadOfFile(copiedFilePath);
            } else if (copiedFilePath.isDirectory()) {
                setCanReadOfFile(copiedFilePath);
                copiedFilePath.setExecutable(true, false);
                File[] files = copiedFilePath.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.setReadable(true, false);
                        file.setWritable(true, false);
                    }
                }
            }
        }
        boolean assistantAvailable2 = isAssistantAvailable(context);
        // Forcing 0 makes canInstallToAssistant fail, since it needs a non-zero position, so these
        // packages take one of the main-side branches.
        if (mustInstallToMasterPkgs.containsKey(packageName)) {
            Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: mustInstallToMaster " + packageName);
            mPosition = 0;
        }
        int mPosition2 = mPosition;
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkToAssistant:thread(%s) isInstall32Position(%s) position(%s) assistantAvailable(%s)", Thread.currentThread().getName(), Boolean.valueOf(result.isInstall32), Integer.valueOf(mPosition2), Boolean.valueOf(assistantAvailable2)));
        new File(filepath);
        // The arch type is read once and used by every branch below. A path that only the
        // assistant can see is asked about through its provider, and an unknown type reads as 0.
        int archType = getApkArchType(context, filepath);
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, packageName, vuid);
        int copyApkFlag;
        // Branch 1, assistant side: the assistant is available, a position was requested, the
        // server didn't force 32-bit, and the APK's ABI rules call for the assistant.
        if (canInstallToAssistant(context, appExtraBean, archType, packageName, mPosition2, assistantAvailable2, result)) {
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkToAssistant:thread(%s) filepath(%s) ", Thread.currentThread().getName(), filepath));
            VersionManager.getInstance().init(context);
            int appInassistantPosition = appExtraBean.getPositionFlag();
            // Game data is pushed into the assistant only for a non-plugin game with a stored
            // position, and only when that position isn't already 262144 or its migrate source is
            // 2. Example: stored flag 0 zips and sends the data; stored flag 262144 with migrate
            // source 1 sends nothing.
            if (gamePosition == -1 && appInassistantPosition != -1) {
                if (appInassistantPosition != 262144 || appExtraBean.getMigrateSource() == 2) {
                    Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: " + copyDataToAssistant(context, vuid, packageName));
                }
            }
            Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: 64 " + packageName + "\t" + filepath);
            flag |= 262144;
            // The APK itself is copied only when e64 is set and the path doesn't already contain
            // the assistant package. Otherwise the result keeps the original path.
            if (e64 && !filepath.contains("" + getAssistantPackage(context))) {
                setCanReadOfFile(copiedFilePath);
                Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant:useAssistantAbi: " + filepath);
                ResponseData<String> responseData = copyPackageToAssistant(context, vuid, packageName, copiedFilePath);
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkToAssistant:thread(%s) responseData(%s)", Thread.currentThread().getName(), responseData));
                // On code 1 the result points at the assistant's copy. Any other code is passed
                // on, and the path stays the source path.
                if (responseData.code == 1) {
                    copyResult.setFilePath(responseData.data);
                } else {
                    copyResult.setCode(responseData.code);
                }
            }
            copyApkFlag = 262144;
        } else {
            // Branch 2, back to the main app. All of these must hold: the assistant is available;
            // the server didn't force 32-bit; the package is not a plugin; the APK needs the
            // 32-bit main side; and the stored flag is set and is not 0, unless the migrate source
            // is 2. Only the data is pulled back here, and the APK path is left as given.
            int appTogetherFlag = appExtraBean.getPositionFlag();
            if (assistantAvailable2 && !result.isInstall32 && gamePosition == -1
                    && (needInstallTo32Master(archType, packageName, result) && appTogetherFlag != -1 && (appTogetherFlag != 0 || appExtraBean.getMigrateSource() == 2))) {
                Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: " + copyDataFromAssistant(context, vuid, packageName, getAssistantPackage(context)));
                copyApkFlag = 0;
            } else if (needInstallTo64Assistant(context, archType, packageName, result)) {
                Log.d("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: pkg = " + packageName + ", isContains = " + blockedTogetherPkgs.contains(packageName));
                if (!blockedTogetherPkgs.contains(packageName)) {
                    // The inverse of e64 is passed as mainAbi. With e64 true the game is stored in
                    // the app repository from its APK; with e64 false it is only registered with
                    // VersionManager.
                    show64AppIcon(context, !e64, packageName, filepath, copyResult);
                }
                flag |= 262144;
                copyResult.setCode(-4);
                Log.e("PlatSdkHelper", "PlatSdkHelper/copyApkToAssistant: assistant no find and " + packageName + " is 64");
                copyApkFlag = 0;
            } else if (result.isInstall32 && mPosition2 != 0 && filepath.contains("" + getAssistantPackage(context)) && e64) {
                if (assistantAvailable2) {
                    Log.d("PlatSdkHelper", "PlatSdkHelper/copyDataFromAssistant: " + copyDataFromAssistant(context, vuid, packageName, getAssistantPackage(context)));
                    setCanReadOfFile(copiedFilePath);
                    Log.d("PlatSdkHelper", "PlatSdkHelper/copyAssistantToMain:useAssistantAbi: " + filepath);
                    String srcPath;
                    boolean isDirectory;
                    // A split-APK folder is sent as it is. For a single APK its parent folder is
                    // sent, and the result path then names base.apk inside the destination.
                    // Example: /x/helper/app/base.apk sends /x/helper/app and yields
                    // <dest>/base.apk.
                    if (copiedFilePath.isDirectory()) {
                        srcPath = copiedFilePath.getAbsolutePath();
                        isDirectory = true;
                    } else {
                        srcPath = copiedFilePath.getParent();
                        isDirectory = false;
                    }
                    // dest is the main app's APK folder for this package, and copyApkFromAssistant
                    // unpacks into it.
                    String dest = PathUtil.getApkAbstractPath(context, packageName);
                    Log.d("PlatSdkHelper", " copyAssistToMainResult dest:" + dest + " pkg:" + packageName + " src:" + srcPath);
                    String copyAssistToMainResult = copyApkFromAssistant(context, vuid, packageName, srcPath, dest, getAssistantPackage(context));
                    Log.d("PlatSdkHelper", " copyAssistToMainResult resultPath:" + copyAssistToMainResult + " pkg:" + packageName);
                    // A non-empty returned path means the unpack and the permission restore both
                    // succeeded.
                    if (!StringUtils.isEmpty(copyAssistToMainResult)) {
                        copyResult.setFilePath(!isDirectory ? dest + File.separator + "base.apk" : dest);
                        copyApkFlag = 0;
                    } else {
                        // A failed pull-back reports -10 and keeps 262144 in both the position
                        // flag and flag.
                        copyResult.setCode(-10);
                        copyApkFlag = 262144;
                        flag |= 262144;
                    }
                } else {
                    // With the assistant unavailable, the APK stays where it is and the result
                    // keeps the assistant-side position.
                    copyApkFlag = 262144;
                    flag |= 262144;
                }
            } else {
                // No branch matched: position 0 and no copy, so the APK stays at the given path.
                copyApkFlag = 0;
            }
        }
        // Every path through the method sets both values, including the error branches.
        copyResult.setPositionFlag(copyApkFlag);
        copyResult.setFlag(flag);
        return copyResult;
    }

    /**
     * True only when the assistant is available, the requested position is non-zero and the server
     * didn't force 32-bit, and one ABI rule also holds. The rules are: a 64-bit-only APK; an APK
     * with both ABIs whose stored flag is already 262144; a 64-capable APK the server forces to
     * 64-bit; or a 64-capable together plugin whose partners already sit at 262144. Example: a
     * both-ABI APK with stored flag 0, no server rule and no together partner gives false.
     */
    public static boolean canInstallToAssistant(Context context, AppExtraBean appExtraBean, int archType, String packageName, int mPosition, boolean assistantAvailable2, InstallPositionBeanResult result) {
        return assistantAvailable2 && mPosition != 0 && !result.isInstall32 && (ApkUtil.is64BitWithType(archType) || (ApkUtil.isBoth32And64BitWithType(archType) && appExtraBean.getPositionFlag() == 262144)
                || (ApkUtil.isSupport64BitWithType(archType) && result.isInstall64) || (ApkUtil.isSupport64BitWithType(archType) && pluginMustInstallTogether64(context, packageName)));
    }

    /**
     * True when pkg is a together plugin and some other together plugin's stored flag (vuid 0) is
     * 262144, so the set stays together. A null package or a non-plugin gives false, and pkg's own
     * record is never checked.
     */
    public static boolean pluginMustInstallTogether64(Context context, String pkg) {
        if (pkg == null || !pkgPositionFlags.containsKey(pkg)) {
            return false;
        }
        for (Map.Entry<String, Integer> integerEntry : pkgPositionFlags.entrySet()) {
            String key = integerEntry.getKey();
            LogUtil.d("PlatSdkHelper", "pluginMustInstallTogether64:  key:" + key);
            if (!TextUtils.equals(pkg, key)) {
                AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, key, 0);
                LogUtil.d("PlatSdkHelper", "pluginMustInstallTogether64:  key:" + key + " appExtraBean:" + appExtraBean);
                if (appExtraBean.getPositionFlag() == 262144) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for a 32-bit-only APK, or for an APK with both ABIs when the server didn't ask for
     * 64-bit.
     */
    public static boolean needInstallTo32Master(int archType, String packageName, InstallPositionBeanResult result) {
        boolean need32 = false;
        if (ApkUtil.is32BitWithType(archType) || (ApkUtil.isBoth32And64BitWithType(archType) && !result.isInstall64)) {
            need32 = true;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/needInstallTo32Master:thread(%s) needInstallTo32(%s) pkg(%s)", Thread.currentThread().getName(), Boolean.valueOf(need32), packageName));
        return need32;
    }

    /**
     * False at once for arch mode 0 with arch type 2, the type that is64Bit treats as 64-bit.
     * Otherwise true for a 64-bit-only APK, or for a both-ABI APK the server forces to 64-bit.
     */
    public static boolean needInstallTo64Assistant(Context context, int archType, String packageName, InstallPositionBeanResult result) {
        boolean need64 = false;
        if (ArchCompatManager.getInstance(context).getArchMode() == 0 && archType == 2) {
            return false;
        }
        if (ApkUtil.is64BitWithType(archType) || (ApkUtil.isBoth32And64BitWithType(archType) && result.isInstall64)) {
            need64 = true;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/needInstallTo64Assistant:thread(%s) needInstallTo64(%s) pkg(%s)", Thread.currentThread().getName(), Boolean.valueOf(need64), packageName));
        return need64;
    }

    /**
     * Turns the server-controlled install position of a non-plugin game into the isInstall32 or
     * isInstall64 flag of the result. Plugins, empty names and records without a control value
     * leave both flags false. Control 1 sets isInstall32 and control 2 sets isInstall64, each only
     * when the checked APK has arch type 0. Example: control 1, e64 true and a filepath of arch
     * type 0 set isInstall32; arch type 2 leaves it false.
     */
    private static InstallPositionBeanResult installPositionAction(String packageName, Context context, int flag, String filepath, boolean e64) {
        InstallPositionBeanResult result = new InstallPositionBeanResult();
        if (PluginUtil.getPluginType(packageName) == -1 && !TextUtils.isEmpty(packageName)) {
            AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(packageName);
            LogUtil.d("PlatSdkHelper", "installPositionAction: appExtraBean:" + appExtraBean);
            boolean isContain = false;
            if (appExtraBean != null && appExtraBean.getServerControlInstallPosition() == 1) {
                LogUtil.d("PlatSdkHelper", "installPositionAction: 32 appExtraBean:1 " + appExtraBean);
                if (!e64) {
                    // With e64 false, the already installed APK is checked instead of the new
                    // file: for a split install, the folder holding the first path; for a single
                    // APK, that path.
                    String[] native_path = GameUtil.getIntance().getInstalledSplitApkPaths(packageName);
                    LogUtil.d("PlatSdkHelper", "installPositionAction: 32 0 native_path " + native_path);
                    if (native_path != null && getApkArchType(context, native_path.length > 1 ? new File(native_path[0]).getParent() : native_path[0]) == 0) {
                        LogUtil.d("PlatSdkHelper", "installPositionAction:  32 add filepath:" + filepath);
                        isContain = true;
                    }
                } else if (getApkArchType(context, filepath) == 0) {
                    LogUtil.d("PlatSdkHelper", "installPositionAction: 32 filepath:" + filepath);
                    isContain = true;
                }
                result.isInstall32 = isContain;
            } else if (appExtraBean != null && appExtraBean.getServerControlInstallPosition() == 2) {
                if (!e64) {
                    String[] native_path2 = GameUtil.getIntance().getInstalledSplitApkPaths(packageName);
                    LogUtil.d("PlatSdkHelper", "installPositionAction: 64 0 native_path " + native_path2);
                    if (native_path2 != null && getApkArchType(context, native_path2.length > 1 ? new File(native_path2[0]).getParent() : native_path2[0]) == 0) {
                        LogUtil.d("PlatSdkHelper", "installPositionAction:  64 add filepath:" + filepath);
                        isContain = true;
                    }
                } else if (getApkArchType(context, filepath) == 0) {
                    LogUtil.d("PlatSdkHelper", "installPositionAction:  64 filepath:" + filepath);
                    isContain = true;
                }
                result.isInstall64 = isContain;
            }
        }
        // The path is recorded on every path through the method.
        result.filePath = filepath;
        return result;
    }

    /**
     * Makes a 64-bit game that couldn't go to the assistant visible in the app list. Plugins
     * return at once. With mainAbi false, checkApkIsCopy may copy the APK, and the game is stored
     * in the repository with download status 1 and game type 1. With mainAbi true it is only
     * registered with VersionManager. Both cases end with a broadcast carrying show false.
     */
    private static void show64AppIcon(Context context, boolean mainAbi, final String packageName, String apkPath, CopyApkResult copyResult) {
        String str = packageName;
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/show64AppIcon:thread(%s) packageName(%s) apkPath(%s)", Thread.currentThread().getName(), str, apkPath));
        if (PluginUtil.getPluginType(packageName) != -1) {
            Log.d("PlatSdkHelper", "show64AppIcon: no need 64 icon " + str);
            return;
        }
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        String path = apkPath;
        if (!mainAbi) {
            // If copying throws, path stays the original apkPath and the rest of the method goes
            // on with it.
            try {
                path = ApkUtil.checkApkIsCopy(context, apkPath, packageName);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("PlatSdkHelper", "PlatSdkHelper/show64AppIcon:" + e.toString());
            }
            // The app info is built from the APK at path, which is the copied one when
            // checkApkIsCopy succeeded.
            final GaltenorAppInfo appInfo = AppInfoUtil.complete(context, AppInfoUtil.create(GSUtil.buildGameFromApkPath(context, str, path, versionManager)));
            appInfo.setDownloadStatus(1);
            appInfo.setGameType("1");
            LogUtil.d("PlatSdkHelper", String.format("PlatSdkHelper/show64AppIcon:thread(%s) appInfo(%s)", Thread.currentThread().getName(), appInfo));
            final String path2 = path;
            // The lookup and the write share one database transaction. An existing row keeps its
            // other fields and only gets game type 1 and the new path.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo checkInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                    if (checkInfo != null) {
                        checkInfo.setGameType(String.valueOf(1));
                        checkInfo.setPath(path2);
                        AppRepository.getInstance(context).updateApp(checkInfo);
                        return;
                    }
                    AppRepository.getInstance(context).addApp(appInfo);
                }
            });
            copyResult.setFilePath(path);
        } else {
            versionManager.addLocalPkgDefault(str, 0);
        }
        // The action is this app's package name followed by VersionManager.codeA.
        Intent intent = new Intent(context.getPackageName() + VersionManager.codeA);
        intent.putExtra("show", false);
        context.sendBroadcast(intent);
    }

    /**
     * Opens a file and its parent folders up for other apps. The file becomes world-readable, and
     * also world-writable when its path contains the cached assistant package. Each parent up to a
     * system root becomes world-executable, and world-writable in the same case. The walk stops at
     * a path matching /, /data, /data/data, /data/app or /data/user. Example:
     * /data/user/0/p/files/a.apk opens files, p and 0, then stops at /data/user.
     */
    public static void setCanReadOfFile(File dstFile) {
        if (dstFile != null && dstFile.exists()) {
            dstFile.setReadable(true, false);
            // The assistant package is read once and then cached; see assistantPkgCache.
            if (assistantPkgCache == null) {
                Bundle bundle = GameLibManager.getInstance().getBundle();
                assistantPkgCache = bundle != null ? bundle.getString("assistant.pkg") : "";
            }
            boolean isCanWrite = false;
            if (!TextUtils.isEmpty(assistantPkgCache)) {
                String dstPath = dstFile.getAbsolutePath();
                // Write access goes only to paths that contain the assistant package; any other
                // file gets read access alone.
                if (dstPath != null && dstPath.contains(assistantPkgCache)) {
                    isCanWrite = true;
                    dstFile.setWritable(true, false);
                }
            }
            File file = dstFile.getParentFile();
            while (file != null && file.exists() && !file.getAbsolutePath().matches("/(data(/data|/app|/user)?)?")) {
                file.setExecutable(true, false);
                if (isCanWrite) {
                    file.setWritable(true, false);
                }
                file = file.getParentFile();
                if (file == null) {
                    break;
                }
            }
            return;
        }
        // A null or missing file is only logged.
        Log.e("PlatSdkHelper", "setCanReadOfFile: null" + dstFile);
    }

    /**
     * Hands an APK file or split-APK folder to the assistant's file provider, which makes its own
     * copy and answers with the copy's path. Code 1 with that path means success. A source already
     * in the assistant returns at once with its own path. Code -9 means no provider or no answer,
     * and -5 means the arguments couldn't be prepared or no path came back. A copy whose path is
     * neither readable nor a folder is reported, but the method still returns code 1.
     */
    public static ResponseData<String> copyPackageToAssistant(Context context, int vuid, String packageName, File apkFile) {
        Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyPackageToAssistant:thread(%s) packageName(%s) srcFile(%s)", Thread.currentThread().getName(), packageName, apkFile.getAbsolutePath()));
        ResponseData<String> result = new ResponseData<>();
        ApkUtil.checkApk(context, apkFile);
        String current = getAssistantPackage(context);
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyPackageToAssistant Assistant file provider isn't defined or published !");
            GSUtil.reportCopyFailure(context, packageName, apkFile != null ? apkFile.getAbsolutePath() : null, -1, null, 7);
            result.code = -9;
            return result;
        }
        Bundle extra = new Bundle();
        String apkZipPath = null;
        try {
            // A path that already contains the assistant package is returned unchanged with code
            // 1, and no copy is made.
            if (!TextUtils.isEmpty(current) && apkFile.getAbsolutePath().contains(current)) {
                result.code = 1;
                result.data = apkFile.getAbsolutePath();
                Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyPackageToAssistant:src path already in assistant thread(%s) packageName(%s) srcFile(%s)", Thread.currentThread().getName(), packageName, apkFile.getAbsolutePath()));
                return result;
            }
            // The assistant reads the source by path only when all of these hold: the source is
            // outside this app's data folder, the device is below API 30, the assistant isn't
            // legacy, and it needs no target-SDK compatibility. Otherwise it gets a read-only
            // descriptor (268435456 is ParcelFileDescriptor.MODE_READ_ONLY). Example: on an API 30
            // device a single APK always goes as a descriptor, type 3.
            boolean apkPathIsInternalDataDir = isInternalDataPath(context, apkFile.getAbsolutePath());
            if (apkFile.isFile()) {
                boolean legacyAssistant = isLegacyAssistant(context);
                boolean needCompatible = needCompatibleWithTargetSdkOfAssistantApp(context, 28);
                if (!apkPathIsInternalDataDir && Build.VERSION.SDK_INT < 30 && !legacyAssistant && !needCompatible) {
                    ApkUtil.setAccessPermission(context, apkFile);
                    extra.putString("key_copy_file_path", apkFile.getAbsolutePath());
                    extra.putInt("key_copy_file_type", 1);
                } else {
                    extra.putParcelable("extra.fp.arg.fd", ParcelFileDescriptor.open(apkFile, 268435456));
                    extra.putInt("key_copy_file_type", 3);
                }
            } else if (apkFile.isDirectory()) {
                extra.putBoolean("extra.fp.arg.fd.is.dir", true);
                boolean legacyAssistant2 = isLegacyAssistant(context);
                boolean needCompatible2 = needCompatibleWithTargetSdkOfAssistantApp(context, 28);
                if (!apkPathIsInternalDataDir && Build.VERSION.SDK_INT < 30 && !legacyAssistant2 && !needCompatible2) {
                    ApkUtil.setAccessPermission(context, apkFile);
                    extra.putString("key_copy_file_path", apkFile.getAbsolutePath());
                    extra.putInt("key_copy_file_type", 2);
                } else {
                    apkZipPath = GamePluginUtils.getExternalPluginPath(context, vuid, packageName) + ".apks.zip";
                    File parent = new File(apkZipPath).getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    ZipUtils.zip(apkFile.getAbsolutePath(), apkZipPath);
                    ApkUtil.setAccessPermission(context, new File(apkZipPath));
                    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(apkZipPath), 268435456);
                    extra.putString("extra.fp.arg.fd.apk.zip", apkZipPath);
                    extra.putParcelable("key_split_apk_zip_file_descriptor", descriptor);
                }
            }
            // vuid and the package name go with every transfer mode.
            extra.putInt("extra.fp.arg.vuid", vuid);
            extra.putString("extra.fp.arg.packagename", packageName);
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "PlatSdkHelper/copyPackageToAssistant:" + e.toString());
            GSUtil.reportCopyFailure(context, packageName, apkFile.getAbsolutePath(), -1, GSUtil.getStackTraceString(e), 8);
            result.code = -5;
            closeProviderClient(cr);
            if (!TextUtils.isEmpty(apkZipPath)) {
                org.apache.commons.io.FileUtils.deleteQuietly(new File(apkZipPath));
            }
            return result;
        }
        Bundle copyResult;
        // A failed call is reported as an assistant crash and tried once more with a newly
        // acquired client. Both clients are closed whatever the outcome.
        try {
            copyResult = cr.call("method.fp.copypackage", null, extra);
        } catch (Exception e2) {
            reportAssistantCrash(context, e2);
            Log.e("PlatSdkHelper", "PlatSdkHelper/copyPackageToAssistant 2:" + e2.toString());
            ContentProviderClient cr2 = getFileProviderClient(context, current);
            if (cr2 == null) {
                Log.e("PlatSdkHelper", "PlatSdkHelper/copyPackageToAssistant: Assistant file provider isn't defined or published !");
                GSUtil.reportCopyFailure(context, packageName, apkFile.getAbsolutePath(), -1, GSUtil.getStackTraceString(e2), 9);
                result.code = -9;
                return result;
            }
            try {
                copyResult = cr2.call("method.fp.copypackage", null, extra);
            } catch (Exception e3) {
                reportAssistantCrash(context, e3);
                Log.e("PlatSdkHelper", "PlatSdkHelper/copyPackageToAssistant 3:" + e2.toString());
                copyResult = null;
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr2.close();
                } else {
                    cr2.release();
                }
            }
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
            // The temp zip is deleted after the call in every case, success or not.
            if (!TextUtils.isEmpty(apkZipPath)) {
                org.apache.commons.io.FileUtils.deleteQuietly(new File(apkZipPath));
            }
        }
        // A null answer means both calls failed or the provider gave nothing back.
        if (copyResult == null) {
            Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyPackageToAssistant:thread(%s) copyResult is null", Thread.currentThread().getName()));
            GSUtil.reportCopyFailure(context, packageName, apkFile.getAbsolutePath(), -1, null, 10);
            result.code = -9;
        } else {
            String packagePath = copyResult.getString("extra.fp.result.packagepath");
            String error = copyResult.getString("copy.file.fail.result");
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyPackageToAssistant:thread(%s) destApkFile(%s) message(%s)", Thread.currentThread().getName(), packagePath, error));
            result.code = 1;
            result.data = packagePath;
            // With no path, the assistant's error text is reported and shown as a toast, and the
            // code becomes -5.
            if (packagePath == null) {
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyPackageToAssistant:thread(%s) copyArgs(%s)", Thread.currentThread().getName(), extra));
                GSUtil.reportCopyFailure(context, packageName, apkFile.getAbsolutePath(), -1, error, 11);
                result.code = -5;
                ToastUtil.showToast(context, error, 1);
            } else if (!new File(packagePath).canRead() && !new File(packagePath).isDirectory()) {
                GSUtil.reportCopyFailure(context, packageName, apkFile.getAbsolutePath(), -1, error, 12);
            } else {
                File dstFile = new File(packagePath);
                LogUtil.d("PlatSdkHelper", "PlatSdkHelper/copyPackageToAssistant final can read dstFile exits = " + dstFile.exists() + " (" + dstFile.canRead() + "-" + dstFile.canWrite() + "-" + dstFile.canExecute() + "),path: " + dstFile.getAbsolutePath());
                setCanReadOfFile(dstFile);
            }
        }
        return result;
    }

    /**
     * Copies one file to a given path in the assistant through its provider, sending the file's
     * MD5 along. A folder or missing source gives -1, no provider or no answer gives -9, and a
     * setup exception gives -5. Otherwise the code is the assistant's int under
     * extra.fp.result.file.copy, 0 when the key is absent. data is destFilePath whatever that code
     * is, and resetPluginInAssistant counts only 1 as success.
     */
    public static ResponseData<String> copyFileToAssistant(Context context, int vuid, String srcFilepath, String destFilePath) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath));
        ResponseData<String> responseData = new ResponseData<>();
        responseData.code = -1;
        String current = getAssistantPackage(context);
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) assistantPackage(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, current));
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "Assistant first file provider isn't defined or published !"));
            responseData.code = -9;
            return responseData;
        }
        boolean initParams = false;
        Bundle extra = new Bundle();
        try {
            boolean apkPathIsInternalDataDir = isInternalDataPath(context, srcFilepath);
            Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) apkPathIsInternalDataDir(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, Boolean.valueOf(apkPathIsInternalDataDir)));
            File apkFile = new File(srcFilepath);
            if (apkFile.isFile()) {
                boolean legacyAssistant = isLegacyAssistant(context);
                boolean needCompatible = needCompatibleWithTargetSdkOfAssistantApp(context, 28);
                // Same transfer choice as copyPackageToAssistant. An outside file goes by path
                // (type 1) below API 30 with a non-legacy assistant that needs no compatibility;
                // every other case goes by read-only descriptor (type 3).
                if (!apkPathIsInternalDataDir && (Build.VERSION.SDK_INT < 30 && !legacyAssistant && !needCompatible)) {
                    ApkUtil.setAccessPermission(context, apkFile);
                    extra.putString("key_copy_file_path", srcFilepath);
                    extra.putInt("key_copy_file_type", 1);
                    extra.putString("key_copy_target_file_path", destFilePath);
                    // The MD5 is computed here in both modes, which reads the whole file once
                    // before the call.
                    extra.putString("extra.fp.arg.fd.md5", FileUtil.computeMd5(srcFilepath));
                } else {
                    extra.putParcelable("extra.fp.arg.fd", ParcelFileDescriptor.open(apkFile, 268435456));
                    extra.putInt("key_copy_file_type", 3);
                    extra.putString("key_copy_target_file_path", destFilePath);
                    extra.putString("extra.fp.arg.fd.md5", FileUtil.computeMd5(srcFilepath));
                }
                extra.putInt("extra.fp.arg.vuid", vuid);
                initParams = true;
            } else {
                responseData.code = -1;
                Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "file can not support"));
            }
        } catch (Exception e) {
            Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "init data fail e:" + e.getMessage()));
            responseData.code = -5;
            closeProviderClient(cr);
            return responseData;
        }
        if (initParams) {
            Bundle copyResult = null;
            // After a failed call the method tries once more with a new client, and the finally
            // blocks close both clients.
            try {
                copyResult = cr.call("method.fp.copy.file.to.assistance", null, extra);
            } catch (Exception e2) {
                reportAssistantCrash(context, e2);
                Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "first call fail e:" + e2.getMessage()));
                ContentProviderClient cr2 = getFileProviderClient(context, current);
                if (cr2 == null) {
                    Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "Assistant second file provider isn't defined or published !"));
                    responseData.code = -9;
                    return responseData;
                }
                try {
                    copyResult = cr2.call("method.fp.copy.file.to.assistance", null, extra);
                } catch (Exception e3) {
                    reportAssistantCrash(context, e3);
                    Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "second call fail e:" + e2.getMessage()));
                } finally {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cr2.close();
                    } else {
                        cr2.release();
                    }
                }
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
            if (copyResult == null) {
                Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "copyResult is null"));
                responseData.code = -9;
                return responseData;
            }
            // The code the assistant reports is passed on as it is, and data always names the
            // requested destination.
            responseData.code = copyResult.getInt("extra.fp.result.file.copy");
            responseData.data = destFilePath;
            Log.e("PlatSdkHelper", String.format("PlatSdkHelper/copyFileToAssistant:thread(%s) srcPath(%s) targetPath(%s) message(%s)", Thread.currentThread().getName(), srcFilepath, destFilePath, "copy result:" + responseData.code));
            return responseData;
        }
        // Only reached when the source wasn't a file, so the client is closed here and the code
        // stays -1.
        closeProviderClient(cr);
        return responseData;
    }

    /**
     * True when the path contains this app's data folder (the parent of its files folder) or
     * /data/data/<package>. Example: /data/user/0/<package>/files/a.apk matches the first. Such
     * paths are sent to the assistant by descriptor, never by path.
     */
    private static boolean isInternalDataPath(Context context, String apkFile) {
        String internalDataPath = context.getFilesDir().getParent();
        String externalDataPath = "/data/data/" + context.getPackageName();
        return apkFile.contains(internalDataPath) || apkFile.contains(externalDataPath);
    }

    /**
     * Tells the assistant to turn its debug log on or off. The authority is built from
     * ArchCompatManager's process package name, not from getAssistantPackage. A missing provider
     * returns quietly, and the answer is only logged.
     */
    public static void openAssistantLog(Context context, boolean isOpen) {
        Log.e("PlatSdkHelper", "PlatSdkHelper/openAssisantLog: isOpen :" + isOpen);
        ContentProviderClient cr = getFileProviderClient(context, ArchCompatManager.getInstance(context).getProcessPackageName());
        Bundle extra = new Bundle();
        extra.putBoolean("open_or_close_log_from_main_page_key", isOpen);
        if (cr == null) {
            return;
        }
        Bundle copyResult = null;
        try {
            copyResult = cr.call("method_open_or_close_debug_log_from_main_page", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "PlatSdkHelper/openAssisantLog:" + e.toString());
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        Log.e("PlatSdkHelper", "PlatSdkHelper/openAssisantLog:copyResult:" + copyResult);
    }

    /**
     * True when the installed assistant's version code is 540 or lower. Any exception, including
     * an absent package, gives false.
     */
    private static boolean isLegacyAssistant(Context context) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(ArchCompatManager.getInstance(context).getProcessPackageName(), 0);
            if (packageInfo.versionCode <= 540) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Target SDK of the assistant app, or 0 when its package info can't be read.
     */
    private static int getTargetSdkOfAssistantApp(Context context) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(ArchCompatManager.getInstance(context).getProcessPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            Log.d("PlatSdkHelper", "PlatSdkHelper/getTargetSdkOfAssistantApp:targetSdkVersion:" + applicationInfo.targetSdkVersion);
            return applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decides whether the assistant must be reached through its provider instead of by direct file
     * access. False on devices below level. At or above it, false when the assistant targets below
     * level and StorageUtils.isSdkAndTargetAtLeast(30) is false; otherwise true. Example with
     * level 28 on an API 29 device: target 26 with that storage check false gives false, and
     * target 29 gives true. An exception from the checks leaves false.
     */
    public static boolean needCompatibleWithTargetSdkOfAssistantApp(Context context, int level) {
        boolean needCompatible = false;
        if (Build.VERSION.SDK_INT >= level) {
            try {
                int targetSdk = getTargetSdkOfAssistantApp(context);
                Log.d("PlatSdkHelper", "PlatSdkHelper/needCompatibleWithTargetSdkOfAssistantApp:targetSdkAssistant:" + targetSdk + ", device:" + Build.VERSION.SDK_INT);
                if (targetSdk < level && !StorageUtils.isSdkAndTargetAtLeast(context, 30)) {
                    return false;
                }
                needCompatible = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return needCompatible;
    }

    /**
     * Pushes the game's plugin data folder using the default remote method.
     */
    public static String copyDataToAssistant(Context context, int vuid, String packageName) {
        return copyDataToAssistant(context, vuid, packageName, GamePluginUtils.getPluginPath(context, vuid, packageName), "method.fp.copyappdata");
    }

    /**
     * Zips appDataDirPath, writes a permission JSON for it, and asks the assistant to take both
     * through remoteMethod. Returns the path the assistant reports. Returns null when there is no
     * provider or no data folder, when the zip fails, or when the call gets no answer. The local
     * zip, the permission file and the data folder are deleted only when the reported path
     * contains the assistant package.
     */
    public static String copyDataToAssistant(Context context, int vuid, String packageName, String appDataDirPath, String remoteMethod) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataToAssistant:thread(%s) packageName(%s) dataDirPath(%s) remoteMethod(%s)", Thread.currentThread().getName(), packageName, appDataDirPath, remoteMethod));
        String current = getAssistantPackage(context);
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyDataToAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        long startTime = System.currentTimeMillis();
        File sourceDir = new File(appDataDirPath);
        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            Log.d("PlatSdkHelper", "copyDataToAssistant: null data");
            closeProviderClient(cr);
            return null;
        }
        // The zip sits next to the external plugin folder as <folder>.zip, and the permission file
        // goes inside that folder. Leftovers from an earlier run are removed first, and a missing
        // parent folder is created.
        File targetFile = new File(GamePluginUtils.getExternalPluginPath(context, vuid, packageName));
        File targetZipFile = new File(targetFile.getAbsolutePath() + ".zip");
        File targetPermissionFile = new File(targetFile.getAbsolutePath(), ".permission.json");
        if (!targetFile.exists()) {
            File parentFile = targetFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        } else {
            if (targetZipFile.exists()) {
                targetZipFile.delete();
            }
            if (targetPermissionFile.exists()) {
                targetPermissionFile.delete();
            }
        }
        targetZipFile.setReadable(true, false);
        targetZipFile.setWritable(true, false);
        targetPermissionFile.setReadable(true, false);
        targetPermissionFile.setWritable(true, false);
        // The permission JSON is built from sourceDir and sent with the zip. When data comes back,
        // copyDataFromAssistant applies such a file with FileUtil.restorePermissions.
        GamePluginUtils.writeStringToFile(targetPermissionFile.getAbsolutePath(), FileUtil.buildPermissionJson(sourceDir).toString());
        try {
            ZipUtils.zip(appDataDirPath, targetZipFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            targetZipFile.delete();
        }
        if (!targetZipFile.exists() || !targetZipFile.isFile()) {
            Log.d("PlatSdkHelper", "copyDataToAssistant: null data");
            closeProviderClient(cr);
            return null;
        }
        Log.d("PlatSdkHelper", "copyDataToAssistant: " + (System.currentTimeMillis() - startTime));
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.fp.arg.packagename", packageName);
        extra.putString("datafile", targetZipFile.getAbsolutePath());
        extra.putString("permissionfile", targetPermissionFile.getAbsolutePath());
        // Below API 30 without target-SDK compatibility, the assistant gets only the two paths
        // (type 4). Otherwise it gets read-only descriptors for both files (type 3). If opening a
        // file fails, the permission descriptor is sent as null.
        boolean needCompatible = needCompatibleWithTargetSdkOfAssistantApp(context, 28);
        if (Build.VERSION.SDK_INT < 30 && !needCompatible) {
            extra.putInt("key_copy_file_type", 4);
        } else {
            ParcelFileDescriptor descriptor = null;
            ParcelFileDescriptor descriptor2;
            try {
                descriptor = ParcelFileDescriptor.open(targetZipFile, 268435456);
                descriptor2 = ParcelFileDescriptor.open(targetPermissionFile, 268435456);
            } catch (FileNotFoundException e2) {
                Log.d("PlatSdkHelper", String.format("FileContentProvider/copyDataToAssistant:thread(%s)", Thread.currentThread().getName()));
                e2.printStackTrace();
                descriptor2 = null;
            }
            extra.putInt("key_copy_file_type", 3);
            extra.putParcelable("key_copy_file_fd", descriptor);
            extra.putParcelable("key_copy_permission_file_fd", descriptor2);
        }
        Bundle copyResult;
        try {
            copyResult = cr.call(remoteMethod, null, extra);
        } catch (Exception e3) {
            reportAssistantCrash(context, e3);
            Log.e("PlatSdkHelper", "call", e3);
            copyResult = null;
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataToAssistant:thread(%s) copyResult(%s)", Thread.currentThread().getName(), copyResult));
        if (copyResult == null) {
            return null;
        }
        // extra.fp.result.packagepath carries the assistant's path for the data, and
        // copy.file.fail.result carries its error text.
        String destDataFile = copyResult.getString("extra.fp.result.packagepath");
        String error = copyResult.getString("copy.file.fail.result");
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataToAssistant:thread(%s) destDataFile(%s) message(%s)", Thread.currentThread().getName(), destDataFile, error));
        // The deletions run only when the reported path lies inside the assistant, so after a
        // failure the local data folder stays and the zip can be sent again.
        if (!TextUtils.isEmpty(destDataFile) && destDataFile.contains(current)) {
            targetPermissionFile.delete();
            targetZipFile.delete();
            GamePluginUtils.deleteRecursively(sourceDir);
        }
        return destDataFile;
    }

    /**
     * Asks this app's own ConnectAssistanceProvider whether the assistant can be reached, reading
     * extra.assistantcall.result from the answer. Gives false below API 21, with no provider, or
     * when both attempts fail. A null answer throws inside the try and counts as a failed attempt.
     */
    public static boolean canConnectAssistance(Context context) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/canConnectAssistance:thread(%s)", Thread.currentThread().getName()));
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        ContentProviderClient cr = getConnectAssistanceClient(context);
        if (cr != null) {
            try {
                return cr.call("assistant_call", null, null).getBoolean("extra.assistantcall.result", false);
            } catch (Exception e) {
                cr = getConnectAssistanceClient(context);
                if (cr != null) {
                    try {
                        return cr.call("assistant_call", null, null).getBoolean("extra.assistantcall.result", false);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Log.e("PlatSdkHelper", "PlatSdkHelper/canConnectAssistance:" + e.toString());
                    }
                }
            } finally {
                if (cr != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 24) {
                            cr.close();
                        } else {
                            cr.release();
                        }
                    } catch (Exception e3) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Probes the assistant's file provider with test.connect. True when either of two attempts
     * returns without throwing; the answer's content isn't read. Below API 21, or with no provider
     * on the first attempt, it gives false.
     */
    public static boolean canConnectAssistanceFile(Context context) {
        boolean connect = true;
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/canConnectAssistanceFile:thread(%s)", Thread.currentThread().getName()));
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        String fileAuthority = getAssistantPackage(context);
        ContentProviderClient cr = getFileProviderClient(context, fileAuthority);
        if (cr == null) {
            Log.e("PlatSdkHelper", "canConnectAssistance Assistant file provider isn't defined or published !");
            return false;
        }
        try {
            cr.call("test.connect", null, null);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            // The failed client is closed before a new one is acquired. If none can be had, the
            // second call throws and the probe fails.
            closeProviderClient(cr);
            cr = getFileProviderClient(context, fileAuthority);
            try {
                cr.call("test.connect", null, null);
            } catch (Exception e2) {
                reportAssistantCrash(context, e2);
                Log.d("PlatSdkHelper", "run: canConnectAssistance error");
                connect = false;
            }
        } finally {
            if (cr != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        }
        Log.d("PlatSdkHelper", "canConnectAssistance: " + (System.currentTimeMillis() - startTime));
        return connect;
    }

    /**
     * The authority is this app's package name plus
     * :com.galtenor.kxqp.util.master.ConnectAssistanceProvider. API 16 and up use an unstable
     * client, so a crash in the provider's process does not kill this one.
     */
    private static ContentProviderClient getConnectAssistanceClient(Context context) {
        String authority = context.getPackageName() + ":com.galtenor.kxqp.util.master.ConnectAssistanceProvider";
        if (Build.VERSION.SDK_INT >= 16) {
            return context.getContentResolver().acquireUnstableContentProviderClient(authority);
        }
        return context.getContentResolver().acquireContentProviderClient(authority);
    }

    /**
     * Builds the authority <current>:com.galtenor.kxqp.demo.FileContentProvider and acquires a
     * client for it. Null means the provider isn't there or acquiring threw. Each caller must
     * close the client, with close on API 24 and up or release below, as closeProviderClient does.
     * API 16 and up use an unstable client, so when the assistant's process dies, call throws
     * instead of this process being killed.
     */
    public static ContentProviderClient getFileProviderClient(Context context, String current) {
        ContentProviderClient cr;
        String authority = current + ":com.galtenor.kxqp.demo.FileContentProvider";
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                cr = context.getContentResolver().acquireUnstableContentProviderClient(authority);
                return cr;
            }
            cr = context.getContentResolver().acquireContentProviderClient(authority);
            return cr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses close on API 24 and up and release below. cr must not be null.
     */
    private static void closeProviderClient(ContentProviderClient cr) {
        if (Build.VERSION.SDK_INT >= 24) {
            cr.close();
        } else {
            cr.release();
        }
    }

    /**
     * Renders a file_list value as bracketed text. A JSONArray or a String[] becomes [a, b], any
     * other object gives its toString, and null stays null. getAssumedFileInfo stores a String[],
     * while a list parsed from the assistant's JSON is a JSONArray.
     */
    private static String fileListText(Object list) {
        if (list instanceof JSONArray) {
            JSONArray array = (JSONArray) list;
            String[] names = new String[array.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = array.optString(i);
            }
            return Arrays.toString(names);
        }
        if (list instanceof String[]) {
            return Arrays.toString((String[]) list);
        }
        return list != null ? list.toString() : null;
    }

    /**
     * Pulls the game's data back into its plugin data folder using the default remote method.
     */
    public static String copyDataFromAssistant(Context context, int vuid, String packageName, String assistantPackage) {
        return copyDataFromAssistant(context, vuid, packageName, assistantPackage, "method.fp.requestappdata", GamePluginUtils.getPluginPath(context, vuid, packageName));
    }

    public static String copyDataFromAssistant(Context context, int vuid, String packageName, String assistantPackage, String remoteMethod, String destDirPath) {
        // compressLevel -1 is passed on to the assistant unchanged.
        return copyDataFromAssistant(context, vuid, packageName, assistantPackage, remoteMethod, destDirPath, -1);
    }

    /**
     * Asks the assistant for a game's data as a zip plus a permission file, unpacks it into
     * destDirPath and restores the permissions. Returns destDirPath once the assistant answered
     * with file type 0, 3 or 4, even when the unpack failed and was only logged. Returns null when
     * there is no provider, the call throws, the answer is null or the type is unknown.
     */
    public static String copyDataFromAssistant(Context context, int vuid, String packageName, String assistantPackage, String remoteMethod, String destDirPath, int compressLevel) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) packageName assistantPackage remoteMethod destDirPath", Thread.currentThread().getName(), packageName, assistantPackage, remoteMethod, destDirPath));
        ContentProviderClient cr = getFileProviderClient(context, assistantPackage);
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyDataFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.fp.arg.packagename", packageName);
        extra.putInt("extra.fp.arg.compresslevel", compressLevel);
        Bundle copyResult;
        try {
            copyResult = cr.call(remoteMethod, null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "call", e);
            return null;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) copyResult(%s)", Thread.currentThread().getName(), copyResult));
        if (copyResult != null) {
            // A missing type reads as 0 and is handled like type 4.
            int fileType = copyResult.getInt("key_copy_file_type", 0);
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) fileType(%s)", Thread.currentThread().getName(), Integer.valueOf(fileType)));
            String dataZipFilepath;
            String permissionPath;
            // Types 0 and 4 name files the assistant left readable by path. Type 3 sends
            // descriptors, which are copied into fixed temp files under the external cache's
            // copyFromAssistant folder; touch creates those files with their parents. Any other
            // type leaves both paths null.
            if (fileType == 0 || fileType == 4) {
                dataZipFilepath = copyResult.getString("datafile");
                permissionPath = copyResult.getString("permissionfile");
            } else if (fileType == 3) {
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_file_fd");
                ParcelFileDescriptor permissionDescriptor = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_permission_file_fd");
                dataZipFilepath = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "temp_data_from_assistant.zip";
                permissionPath = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "temp_data_permission_from_assistant.json";
                File copyTargetFile = new File(dataZipFilepath);
                File copyPermissionTargetFile = new File(permissionPath);
                try {
                    org.apache.commons.io.FileUtils.touch(copyTargetFile);
                    org.apache.commons.io.FileUtils.touch(copyPermissionTargetFile);
                    FileCopier.copyFile(new FileInputStream(descriptor.getFileDescriptor()), copyTargetFile);
                    FileCopier.copyFile(new FileInputStream(permissionDescriptor.getFileDescriptor()), copyPermissionTargetFile);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Log.e("PlatSdkHelper", "PlatSdkHelper/copyDataFromAssistant:" + e2.toString());
                }
            } else {
                permissionPath = null;
                dataZipFilepath = null;
            }
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) dataZipFilepath(%s) permissionPath(%s)", Thread.currentThread().getName(), dataZipFilepath, permissionPath));
            File destDataDir = new File(destDirPath);
            // An existing plain file at destDirPath is kept as <dest>.org. It is deleted after a
            // good unpack and renamed back after a failure. Example: a file /x/data becomes
            // /x/data.org during the unpack.
            boolean hadOldFile = destDataDir.exists() && destDataDir.isFile();
            File backupFile = new File(destDirPath + ".org");
            if (hadOldFile) {
                destDataDir.renameTo(backupFile);
            }
            File parentFile = destDataDir.getParentFile();
            // The parent of destDirPath is created so the unpack has somewhere to go.
            if (!parentFile.exists() || !parentFile.isDirectory()) {
                parentFile.mkdirs();
            }
            // The client is closed here because this return skips the finally block below.
            if (TextUtils.isEmpty(dataZipFilepath)) {
                closeProviderClient(cr);
                return null;
            }
            try {
                ZipUtils.unzip(dataZipFilepath, destDataDir.getAbsolutePath());
                String permissionJson = GamePluginUtils.readFileContent(permissionPath);
                // The permission file is parsed as a JSONArray. A read or parse error goes to the
                // catch, just like a failed unpack.
                FileUtil.restorePermissions(destDataDir, new JSONArray(permissionJson));
                if (hadOldFile) {
                    backupFile.delete();
                }
                // The temp zip and the permission file are deleted only after a successful unpack.
                FileUtil.deleteQuietly(dataZipFilepath);
                FileUtil.deleteQuietly(permissionPath);
            } catch (Exception e3) {
                e3.printStackTrace();
                destDataDir.delete();
                if (hadOldFile) {
                    backupFile.renameTo(destDataDir);
                }
                Log.e("PlatSdkHelper", "PlatSdkHelper/copyDataFromAssistant:" + e3.toString());
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        } else {
            closeProviderClient(cr);
            destDirPath = null;
        }
        AppLogger.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) finish", Thread.currentThread().getName()));
        return destDirPath;
    }

    /**
     * Requests a file's data from the assistant by file path and moves the result to dataDirpath.
     * Types 0 and 4 rename the returned file; type 3 copies the descriptor into a temp file and
     * renames that. The client is closed before the answer is read. Returns dataDirpath whenever
     * the call returned, whatever happened to the file; returns null only with no provider or a
     * failed call.
     */
    public static String requestFileFromAssistant(Context context, int vuid, String apkPath, String dataDirpath, int compressLevel) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyDataFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.fp.arg.filepath", apkPath);
        extra.putInt("extra.fp.arg.compresslevel", compressLevel);
        Bundle copyResult;
        try {
            copyResult = cr.call("method.fp.requestappdata", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "call", e);
            return null;
        } finally {
            closeProviderClient(cr);
        }
        if (copyResult != null) {
            int fileType = copyResult.getInt("key_copy_file_type", -1);
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyDataFromAssistant:thread(%s) fileType(%s)", Thread.currentThread().getName(), Integer.valueOf(fileType)));
            if (fileType == 0 || fileType == 4) {
                String dataFile = copyResult.getString("datafile");
                new File(dataFile).renameTo(new File(dataDirpath));
            } else if (fileType == 3) {
                ParcelFileDescriptor pfd = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_file_fd");
                String dataFile = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "temp_data_from_assistant.zip";
                File dataFileFile = new File(dataFile);
                try {
                    org.apache.commons.io.FileUtils.touch(dataFileFile);
                    FileCopier.copyFile(new FileInputStream(pfd.getFileDescriptor()), dataFileFile);
                    dataFileFile.renameTo(new File(dataDirpath));
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Log.e("PlatSdkHelper", "PlatSdkHelper/copyDataFromAssistant:" + e2.toString());
                }
            }
        }
        return dataDirpath;
    }

    /**
     * Asks the assistant how much data a file path holds and wraps the size and count in a
     * FileCountInfo, each 0 when absent. Null when the assistant package is empty, there is no
     * provider, the call fails or the answer is null.
     */
    public static FileCountInfo getDataStreamFromAssistant(Context context, String apkPath) {
        String current = getAssistantPackage(context);
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/getDataStreamFromAssistant:thread(%s) path(%s) assistantPackage(%s) remoteMethod destDirPath", Thread.currentThread().getName(), apkPath, current));
        if (TextUtils.isEmpty(current)) {
            return null;
        }
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "getDataStreamFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putString("extra.fp.arg.filepath", apkPath);
        Bundle copyResult;
        try {
            copyResult = cr.call("method.fp.statisticsappdata", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "call", e);
            return null;
        } finally {
            closeProviderClient(cr);
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/getDataStreamFromAssistant:thread(%s) copyResult(%s)", Thread.currentThread().getName(), copyResult));
        if (copyResult != null) {
            try {
                long size = copyResult.getLong("extra.statistics.arg.size", 0L);
                int count = copyResult.getInt("extra.statistics.arg.count", 0);
                return new FileCountInfo(size, count);
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Copies an APK from the assistant to destPath as a zip plus permissions. After a successful
     * unpack, the assistant is asked to clear its staged copy. A failed unpack deletes destPath
     * and gives null, and so does a null answer.
     */
    public static String copyApkFromAssistant(Context context, int vuid, String packageName, String srcPath, String destPath, String current) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkFromAssistant:thread(%s) packageName(%s) src(%s) dest(%s)", Thread.currentThread().getName(), packageName, srcPath, destPath));
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyApkFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.fp.arg.packagename", packageName);
        extra.putString("copy_arg_copy_apk_assist_to_main_path_src", srcPath);
        Bundle copyResult;
        try {
            copyResult = cr.call("method_copy_apk_from_assist_to_main", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "copyApkFromAssistant call", e);
            return null;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkFromAssistant:thread(%s) copyResult(%s)", Thread.currentThread().getName(), copyResult));
        File destDataFile = new File(destPath);
        if (copyResult != null) {
            // A missing type reads as 0 and is handled like type 4.
            int fileType = copyResult.getInt("key_copy_file_type", 0);
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkFromAssistant:thread(%s) fileType(%s)", Thread.currentThread().getName(), Integer.valueOf(fileType)));
            String dataZipFilepath;
            String permissionPath;
            // Types 0 and 4 give paths the assistant left readable. Type 3 gives descriptors,
            // which are copied into fixed temp files in the external cache. Any other type leaves
            // both paths null.
            if (fileType == 0 || fileType == 4) {
                dataZipFilepath = copyResult.getString("copy_arg_copy_apk_assist_to_main_path_dest");
                permissionPath = copyResult.getString("permissionfile");
            } else if (fileType == 3) {
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_file_fd");
                ParcelFileDescriptor permissionDescriptor = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_permission_file_fd");
                dataZipFilepath = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "temp_apk_from_assistant.zip";
                permissionPath = context.getExternalCacheDir() + File.separator + "copyFromAssistant" + File.separator + "temp_permission_from_assistant.json";
                File copyTargetFile = new File(dataZipFilepath);
                File copyPermissionTargetFile = new File(permissionPath);
                try {
                    org.apache.commons.io.FileUtils.touch(copyTargetFile);
                    org.apache.commons.io.FileUtils.touch(copyPermissionTargetFile);
                    FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
                    FileCopier.copyFile(fileInputStream, copyTargetFile);
                    FileInputStream fileInputStream2 = new FileInputStream(permissionDescriptor.getFileDescriptor());
                    FileCopier.copyFile(fileInputStream2, copyPermissionTargetFile);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Log.e("PlatSdkHelper", "PlatSdkHelper/copyApkFromAssistant:" + e2.toString());
                }
            } else {
                dataZipFilepath = null;
                permissionPath = null;
            }
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkFromAssistant:thread(%s) dataZipFilepath(%s) permissionPath(%s)", Thread.currentThread().getName(), dataZipFilepath, permissionPath));
            try {
                // The unpack target is destPath itself.
                ZipUtils.unzip(dataZipFilepath, destDataFile.getAbsolutePath());
                String permissionJson = GamePluginUtils.readFileContent(permissionPath);
                FileUtil.restorePermissions(destDataFile, new JSONArray(permissionJson));
                // The clear request reuses the copy arguments and runs only after the unpack and
                // the permission restore succeeded. If it throws, the whole copy counts as failed.
                cr.call("clear_data", null, extra);
            } catch (Exception e3) {
                destDataFile.delete();
                reportAssistantCrash(context, e3);
                e3.printStackTrace();
                Log.e("PlatSdkHelper", "copyDataFromAssistant: e" + e3.getMessage());
                return null;
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        } else {
            closeProviderClient(cr);
            return null;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyApkFromAssistant:thread(%s) dataDirFile(%s)", Thread.currentThread().getName(), destDataFile));
        return destDataFile.getAbsolutePath();
    }

    /**
     * Copies a single file from the assistant to destPath. Types 0, 1 and 4 copy from the returned
     * path, and type 3 copies from the descriptor. Whenever the assistant named a source, it is
     * then asked to delete it, unless the copy from its path failed, which gives null.
     */
    public static String copyFileFromAssistant(Context context, int vuid, String packageName, String srcPath, String destPath, String current) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileFromAssistant:thread(%s) packageName(%s) src(%s) dest(%s)", Thread.currentThread().getName(), packageName, srcPath, destPath));
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyFileFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.fp.arg.packagename", packageName);
        extra.putString("copy_arg_copy_file_assist_to_main_path_src", srcPath);
        Bundle copyResult;
        try {
            copyResult = cr.call("method_copy_file_from_assist_to_main", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "copyFileFromAssistant call", e);
            return null;
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileFromAssistant:thread(%s) copyResult(%s)", Thread.currentThread().getName(), copyResult));
        File destDataFile = new File(destPath);
        if (copyResult != null) {
            int fileType = copyResult.getInt("key_copy_file_type", 0);
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileFromAssistant:thread(%s) fileType(%s)", Thread.currentThread().getName(), Integer.valueOf(fileType)));
            String dataFilePath;
            // Types 0, 1 and 4 copy straight from the path the assistant named, after creating
            // destPath's parent folder. Any failure closes the client and returns null.
            if (fileType == 0 || fileType == 4 || fileType == 1) {
                dataFilePath = copyResult.getString("copy_arg_copy_file_assist_to_main_path_dest");
                try {
                    File parent = new File(destPath).getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    org.apache.commons.io.FileUtils.copyFile(new File(dataFilePath), new File(destPath));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    closeProviderClient(cr);
                    return null;
                }
            } else if (fileType == 3) {
                ParcelFileDescriptor filePfd = (ParcelFileDescriptor) copyResult.getParcelable("key_copy_file_fd");
                dataFilePath = copyResult.getString("copy_arg_copy_file_assist_to_main_path_dest");
                File copyTargetFile = new File(destPath);
                try {
                    org.apache.commons.io.FileUtils.touch(copyTargetFile);
                    FileInputStream fileInputStream = new FileInputStream(filePfd.getFileDescriptor());
                    FileCopier.copyFile(fileInputStream, copyTargetFile);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Log.e("PlatSdkHelper", "PlatSdkHelper/copyFileFromAssistant:" + e2.toString());
                }
            } else {
                dataFilePath = null;
            }
            Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileFromAssistant:thread(%s) dataFilePath(%s)", Thread.currentThread().getName(), dataFilePath));
            try {
                // The delete request uses the same client and runs only when the assistant named a
                // source. Its failure is logged and doesn't change the result.
                if (!TextUtils.isEmpty(dataFilePath)) {
                    Bundle deleteArgs = new Bundle();
                    deleteArgs.putInt("extra.fp.arg.vuid", vuid);
                    deleteArgs.putString("extra.del.arg.packagename", packageName);
                    deleteArgs.putString("extra.del.arg.path", dataFilePath);
                    cr.call("method_delete_file_from_assist", null, deleteArgs);
                }
            } catch (Exception e4) {
                reportAssistantCrash(context, e4);
                Log.e("PlatSdkHelper", "deleteFileFromAssistant delete exception ", e4);
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/copyFileFromAssistant:thread(%s) dataDirFile(%s)", Thread.currentThread().getName(), destDataFile));
        return destDataFile.getAbsolutePath();
    }

    /**
     * Asks the assistant to delete a path for a package. Any failure is logged, and nothing is
     * returned.
     */
    public static void deleteFileFromAssistant(Context context, int vuid, String packageName, String apkPath, String current) {
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/deleteFileFromAssistant:thread(%s) packageName(%s) src(%s)", Thread.currentThread().getName(), packageName, apkPath));
        ContentProviderClient cr = getFileProviderClient(context, current);
        if (cr == null) {
            Log.e("PlatSdkHelper", "deleteFileFromAssistant Assistant file provider isn't defined or published !");
            return;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", vuid);
        extra.putString("extra.del.arg.packagename", packageName);
        extra.putString("extra.del.arg.path", apkPath);
        try {
            cr.call("method_delete_file_from_assist", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "deleteFileFromAssistant call exception ", e);
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        Log.d("PlatSdkHelper", String.format("PlatSdkHelper/deleteFileFromAssistant:thread(%s) final src(%s)", Thread.currentThread().getName(), apkPath));
    }

    /**
     * The assistant package from the GameLibManager bundle key assistant.pkg, or null when there
     * is no bundle. Unlike assistantPkgCache, it is read fresh on each call.
     */
    public static String getAssistantPackage(Context context) {
        Bundle bundle = GameLibManager.getInstance().getBundle();
        return bundle != null ? bundle.getString("assistant.pkg") : null;
    }

    /**
     * Returns the cached flag under the read lock; the context is not used. Blocks while
     * checkAssistantAvailable holds the write lock.
     */
    public static boolean isAssistantAvailable(Context context) {
        readLock.lock();
        try {
            return assistantAvailable;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Overwrites the cached flag under the write lock without running any check.
     */
    public static void setAssistantAvailable(boolean available) {
        writeLock.lock();
        try {
            PlatSdkHelper.assistantAvailable = available;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * True only during the forced refresh in checkAssistantAvailable.
     */
    public static boolean isAssistantChecking() {
        return assistantChecking;
    }

    /**
     * With forceCheck false, returns the cached flag, still under the write lock. With forceCheck
     * true, on API 21 and up with the assistant enabled, it probes the file provider when the
     * bundle names a package and a uid of 0 or more. If that fails but the local
     * ConnectAssistanceProvider says yes, it may refresh the assistant info and accept any
     * non-empty package with uid 0 or more, without probing again. The result is cached and
     * returned.
     */
    public static boolean checkAssistantAvailable(Context context, boolean forceCheck) {
        LogUtil.d("PlatSdkHelper", String.format("PlatSdkHelper/checkAssistantAvailable:thread(%s)", Thread.currentThread().getName()));
        writeLock.lock();
        try {
            if (!forceCheck) {
                return assistantAvailable;
            }
            if (Build.VERSION.SDK_INT >= 21 && GameUtil.isAssistantEnabled()) {
                Bundle bundle = GameLibManager.getInstance().getBundle();
                String assistantPkg = bundle != null ? bundle.getString("assistant.pkg") : null;
                int assistantUid = bundle != null ? bundle.getInt("assistant.uid") : -1;
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/checkAssistantAvailable:thread(%s) assistantInfo(%s)", Thread.currentThread().getName(), bundle));
                boolean available;
                // A missing bundle gives package null and uid -1, so the probe is skipped and the
                // result starts false.
                if (!TextUtils.isEmpty(assistantPkg) && assistantUid >= 0) {
                    available = canConnectAssistanceFile(context);
                } else {
                    available = false;
                }
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/checkAssistantAvailable:thread(%s) result(%s)", Thread.currentThread().getName(), Boolean.valueOf(available)));
                if (!available) {
                    boolean canConnect = canConnectAssistance(context);
                    Log.d("PlatSdkHelper", String.format("PlatSdkHelper/checkAssistantAvailable:thread(%s) canConnectAssistance(%s)", Thread.currentThread().getName(), Boolean.valueOf(canConnect)));
                    if (canConnect) {
                        // force a refresh of the assistant info at most once every 20 seconds
                        if (System.currentTimeMillis() - lastAssistantCheckTime > 20000L) {
                            assistantChecking = true;
                            context.sendBroadcast(new Intent(context.getPackageName() + ".action.checking_assistance_permission "));
                            Log.d("PlatSdkHelper", "isAssistantAvailable: force");
                            Bundle forceBundle = GameLibManager.getInstance().refreshAssistantInfo(1);
                            lastAssistantCheckTime = System.currentTimeMillis();
                            Log.d("PlatSdkHelper", "isAssistantAvailable: force " + forceBundle);
                            String forcePkg = forceBundle != null ? forceBundle.getString("assistant.pkg") : null;
                            int forceUid = forceBundle != null ? forceBundle.getInt("assistant.uid") : -1;
                            // Example: a refreshed bundle with package p and uid 10 gives true; a
                            // null bundle gives package null and uid -1, so false.
                            available = !TextUtils.isEmpty(forcePkg) && forceUid >= 0;
                            assistantChecking = false;
                        } else {
                            Log.d("PlatSdkHelper", "isAssistantAvailable: force much");
                        }
                    }
                }
                // Written while the write lock is still held, so readers see only the finished
                // result.
                assistantAvailable = available;
                Log.d("PlatSdkHelper", String.format("PlatSdkHelper/checkAssistantAvailable:thread(%s) isAssistantAvailable(%s)", Thread.currentThread().getName(), Boolean.valueOf(assistantAvailable)));
                return available;
            }
            // Below API 21, or with the assistant disabled, the cache is set to false and false is
            // returned.
            assistantAvailable = false;
        } finally {
            writeLock.unlock();
        }
        return false;
    }

    /**
     * Runs a forced availability check and only then sends <package>.action.initvim.completed, so
     * receivers find a freshly cached flag. Blocks the caller for the whole check.
     */
    public void checkAndNotifyInitCompleted(Context context) {
        checkAssistantAvailable(context, true);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.initvim.completed"));
    }

    /**
     * Starts the assistant's HandleActivity with action <assistant>.action.remove and the package
     * list; an empty pkgs sets all to true. Any exception, such as a missing activity, is only
     * printed.
     */
    public static void removeAppsInAssistant(Context context, String pkgs) {
        try {
            String assistantPackage = getAssistantPackage(context);
            Intent intent = new Intent(assistantPackage + ".action.remove");
            intent.setComponent(new ComponentName(assistantPackage, "com.galtenor.kxqp.ui.HandleActivity"));
            intent.putExtra("pkgs", pkgs);
            intent.putExtra("all", TextUtils.isEmpty(pkgs));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the assistant to clear one game's data. The answer is only logged, and a missing
     * provider or a failed call changes nothing here.
     */
    public static void clearGameData(Context context, String pkg) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "clear game data Assistant file provider isn't defined or published !");
        } else {
            Bundle extra = new Bundle();
            extra.putString("clear_arg_game_pkg", pkg);
            try {
                Log.d("PlatSdkHelper", "clear game data: " + cr.call("method_clear_game_data", null, extra));
            } catch (Exception e) {
                reportAssistantCrash(context, e);
                Log.e("PlatSdkHelper", "call", e);
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        }
    }

    /**
     * Asks the assistant to remove an old APK of pkg. Nothing is sent when pkg or oldPath is
     * empty, or when oldPath is still the install path stored for this package and vuid. A path
     * that doesn't match PluginUtil's old-APK pattern is replaced by the empty string, so only the
     * package and vuid go out.
     */
    public static void removeOldApk(Context context, String pkg, String oldPath, int vuid) {
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(oldPath)) {
            AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, pkg, vuid);
            if (appExtraBean != null && TextUtils.equals(appExtraBean.getInstallPath(), oldPath)) {
                Log.d("PlatSdkHelper", "clearOldApk:error " + appExtraBean.getInstallPath() + oldPath);
                return;
            }
            // find looks for the pattern anywhere in the path, so the whole path doesn't have to
            // match.
            boolean find = Pattern.compile(PluginUtil.getOldApkPathRegex(context)).matcher(oldPath).find();
            Log.d("PlatSdkHelper", "removeOldApk clearOldApk: " + find);
            if (!find) {
                Log.d("PlatSdkHelper", "removeOldApk: " + pkg + " path: " + oldPath);
                oldPath = "";
            }
            ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
            if (cr == null) {
                Log.e("PlatSdkHelper", "removeOldApk Assistant file provider isn't defined or published !");
            } else {
                Bundle extra = new Bundle();
                extra.putInt("extra.fp.arg.vuid", vuid);
                extra.putString("extra.del.arg.packagename", pkg);
                extra.putString("extra.del.arg.path", oldPath);
                try {
                    Log.d("PlatSdkHelper", "removeOldApk clearOldApk removeOldApk: " + cr.call("method_remove_old_apk", null, extra));
                } catch (Exception e) {
                    reportAssistantCrash(context, e);
                    Log.e("PlatSdkHelper", "call", e);
                } finally {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cr.close();
                    } else {
                        cr.release();
                    }
                }
            }
        }
    }

    /**
     * Starts the assistant's HandleActivity with action <assistant>.action.kill; any exception is
     * only printed.
     */
    public static void killAssistant(Context context) {
        try {
            String assistantPackage = getAssistantPackage(context);
            Intent intent = new Intent(assistantPackage + ".action.kill");
            intent.setComponent(new ComponentName(assistantPackage, "com.galtenor.kxqp.ui.HandleActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that an APK or split-APK folder can be read. A folder is checked through its direct
     * child named base.apk when it has one, and otherwise through itself. A path missing locally
     * is asked of the assistant when it lies in the assistant's folder and target-SDK
     * compatibility is needed; otherwise it counts as missing. Example: an existing folder that
     * holds base.apk gives that file's readability.
     */
    public static boolean existApk(Context context, File file) {
        boolean exists = file != null && file.exists();
        if (exists) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile() && TextUtils.equals("base.apk", files[i].getName())) {
                            file = files[i];
                            break;
                        }
                    }
                }
            }
            exists = file.canRead();
        } else {
            String absolutePath = file != null ? file.getAbsolutePath() : null;
            if (isPathInAssistant(context, absolutePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                exists = isFileExistsInAssistant(context, absolutePath);
                LogUtil.d("PlatSdkHelper", "existApk in assistant existFile: " + exists + ", path = " + absolutePath);
            }
        }
        return exists;
    }

    /**
     * Asks the assistant whether it holds the permission behind method.sms.permission. Defaults to
     * true below API 21, with no provider, and when both calls fail. The retry goes to this app's
     * ConnectAssistanceProvider, not to the assistant.
     */
    public static boolean isGrantedOfAssistance(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "isGrantedOfAssistance Assistant file provider isn't defined or published !");
            return true;
        }
        if (cr != null) {
            try {
                // The answer's boolean key is the method name itself, and a missing key gives
                // true.
                return cr.call("method.sms.permission", null, null).getBoolean("method.sms.permission", true);
            } catch (Exception e) {
                reportAssistantCrash(context, e);
                cr = getConnectAssistanceClient(context);
                if (cr != null) {
                    try {
                        return cr.call("method.sms.permission", null, null).getBoolean("method.sms.permission", true);
                    } catch (Exception e2) {
                        reportAssistantCrash(context, e2);
                        LogUtil.d("PlatSdkHelper", "canConnectAssistance: " + e2);
                    }
                }
            } finally {
                if (cr != null && Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                }
            }
        }
        return true;
    }

    /**
     * False only when the assistant answers with a non-zero extra.permission.result for the
     * permission. No provider, a null answer, a missing key or a failed call all give true. Below
     * API 21 it gives true without asking.
     */
    public static boolean checkPermissionOfAssistance(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "checkPermissionOfAssistance Assistant file provider isn't defined or published !");
            return true;
        }
        if (cr != null) {
            try {
                Bundle extra = new Bundle();
                extra.putString("extra.check.permission.permission", permission);
                try {
                    Bundle resultBundle = cr.call("method.check.permission", null, extra);
                    LogUtil.d("PlatSdkHelper", "call checkPermissionOfAssistance result = " + resultBundle);
                    if (resultBundle != null) {
                        int permRet = resultBundle.getInt("extra.permission.result", 0);
                        LogUtil.d("PlatSdkHelper", "call checkPermissionOfAssistance permRet = " + permRet);
                        if (permRet != 0) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    reportAssistantCrash(context, e);
                    Log.e("PlatSdkHelper", "call checkPermissionOfAssistance", e);
                    return true;
                } finally {
                    if (Build.VERSION.SDK_INT >= 24) {
                        cr.close();
                    } else {
                        cr.release();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return true;
    }

    /**
     * True only when the assistant answers extra.permission.result 0 for the URI. The missing-key
     * default is -1, so no provider, a null answer, a missing key or a failed call all give false.
     */
    public static boolean checkUriPermission(Context context, Uri uri) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "checkUriPermission Assistant file provider isn't defined or published !");
            return false;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("extra.check.permission.uri.permission", uri.toString());
            try {
                Bundle resultBundle = cr.call("method.check.uri.permission", null, extra);
                LogUtil.d("PlatSdkHelper", "call checkUriPermission result = " + resultBundle);
                if (resultBundle != null) {
                    int permRet = resultBundle.getInt("extra.permission.result", -1);
                    LogUtil.d("PlatSdkHelper", "call checkUriPermission permRet = " + permRet);
                    if (permRet == 0) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                reportAssistantCrash(context, e);
                Log.e("PlatSdkHelper", "call checkUriPermission", e);
                return false;
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a list of paths and returns the assistant's list from
     * extra.android.data.file.exist.result. Any failure or missing list gives a new empty list,
     * never null.
     */
    public static List<String> checkAllAndroidDataFileExist(Context context, ArrayList<String> paths) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "checkAllAndroidDataFileExist Assistant file provider isn't defined or published !");
            return new ArrayList<>();
        }
        try {
            Bundle extra = new Bundle();
            extra.putStringArrayList("extra.check.android.data.file.exist", paths);
            try {
                Bundle resultBundle = cr.call("method.check.android.data.file.exist", null, extra);
                LogUtil.d("PlatSdkHelper", "call checkSrcValidate result = " + resultBundle);
                if (resultBundle != null) {
                    ArrayList<String> stringArrayList = resultBundle.getStringArrayList("extra.android.data.file.exist.result");
                    if (stringArrayList != null) {
                        return stringArrayList;
                    }
                }
            } catch (Exception e) {
                reportAssistantCrash(context, e);
                Log.e("PlatSdkHelper", "call checkUriPermission", e);
            } finally {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
            return new ArrayList<>();
        } catch (Exception e2) {
            e2.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Asks the assistant for the total size and file count under path and adds them to progress.
     * Code 0 means the sums were added. A negative count marks a cancel: that count is stored as
     * it is, with code -1. A null answer or failed call leaves code -1 and a message from
     * update_assistant filled with the assistant's label, or with defaultName when it has none.
     * Only a missing provider calls progress.onFail.
     */
    public static ResponseData<String> getTotalSize(Context context, String path, MoveResourceFunction.FileCount progress) {
        String defaultName = "\u8f85\u5305";
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        ResponseData<String> responseData = new ResponseData<>();
        responseData.code = -1;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getTotalSize Assistant file provider isn't defined or published !");
            progress.onFail();
            responseData.msg = context.getString(R.string.userinfo_error);
            return responseData;
        }
        Bundle extra = new Bundle();
        extra.putString("extra.get.file.path.size", path);
        try {
            Bundle resultBundle = cr.call("method.get.file.size", null, extra);
            if (resultBundle != null) {
                long size = resultBundle.getLong("total_size");
                int count = resultBundle.getInt("file_count");
                if (count < 0) {
                    responseData.code = -1;
                    responseData.msg = "\u53d6\u6d88\u6210\u529f";
                    progress.setFileCount(count);
                } else {
                    // Sizes and counts are added to what progress already holds, so repeated calls
                    // over several paths sum up.
                    progress.setTotalSize(progress.getTotalSize() + size);
                    progress.setFileCount(progress.getFileCount() + count);
                    responseData.code = 0;
                }
            } else {
                String format = context.getString(R.string.update_assistant);
                String assistantName = ArchCompatManager.getInstance(context).getAppLabel();
                responseData.msg = String.format(format, StringUtils.isEmpty(assistantName) ? "\u8f85\u5305" : assistantName);
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            e.printStackTrace();
            String format = context.getString(R.string.update_assistant);
            String assistantName = ArchCompatManager.getInstance(context).getAppLabel();
            responseData.msg = String.format(format, !StringUtils.isEmpty(assistantName) ? assistantName : defaultName);
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return responseData;
    }

    /**
     * Asks the assistant to copy srcPath to targetPath and adds the processed size to progress.
     * Code 0 means success, and a negative count is stored in progress with code -1. A null answer
     * or a failure leaves code -1 with the update_assistant message. A missing provider returns
     * code -1 with no message and no progress callback.
     */
    public static ResponseData<String> copyFileToAssistanceUseAbove11(Context context, String srcPath, String targetPath, MoveResourceFunction.FileCount progress) {
        String defaultName = "\u8f85\u5305";
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        ResponseData<String> responseData = new ResponseData<>();
        responseData.code = -1;
        if (cr == null) {
            Log.e("PlatSdkHelper", "copyFileToAssistanceUseAbove11 Assistant file provider isn't defined or published !");
            return responseData;
        }
        Bundle extra = new Bundle();
        extra.putString("key_copy_target_file_path", targetPath);
        extra.putString("key_copy_file_path", srcPath);
        try {
            Bundle resultBundle = cr.call("method.copy.file.use.document", null, extra);
            if (resultBundle != null) {
                long processSize = resultBundle.getLong("process_size");
                int count = resultBundle.getInt("file_count");
                if (count < 0) {
                    progress.setFileCount(count);
                    responseData.code = -1;
                    responseData.msg = "\u53d6\u6d88\u6210\u529f";
                } else {
                    // The processed size adds to the running total in progress, so a sequence of
                    // calls sums up.
                    progress.setProcessSize(progress.getProcessSize() + processSize);
                    responseData.code = 0;
                }
            } else {
                String format = context.getString(R.string.update_assistant);
                String assistantName = ArchCompatManager.getInstance(context).getAppLabel();
                responseData.msg = String.format(format, StringUtils.isEmpty(assistantName) ? "\u8f85\u5305" : assistantName);
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            e.printStackTrace();
            String format = context.getString(R.string.update_assistant);
            String assistantName = ArchCompatManager.getInstance(context).getAppLabel();
            responseData.msg = String.format(format, !StringUtils.isEmpty(assistantName) ? assistantName : defaultName);
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return responseData;
    }

    /**
     * Sends the stop flag as a boolean under the key key_copy_file_type. A failure is reported as
     * an assistant crash and otherwise ignored.
     */
    public static void stopCopy(Context context, boolean stop) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        if (cr == null) {
            Log.e("PlatSdkHelper", "stopCopy Assistant file provider isn't defined or published !");
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean("key_copy_file_type", stop);
        try {
            cr.call("method.stop.copy.file", null, extra);
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            e.printStackTrace();
        } finally {
            if (cr != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    cr.close();
                } else {
                    cr.release();
                }
            }
        }
    }

    /**
     * Lists a folder in the assistant with vuid 0 and parses the answer's data string as a
     * JSONArray. Null when there is no provider, no answer or empty data, or on any failure,
     * including bad JSON.
     */
    public static JSONArray listFilesFromAssistant(Context context, String filePath) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        JSONArray result = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "listFilesFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method_list_files_from_assist", null, extra);
            if (resultBundle != null) {
                String jsonStr = resultBundle.getString("data");
                if (!StringUtils.isEmpty(jsonStr)) {
                    result = new JSONArray(jsonStr);
                }
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "listFilesFromAssistant call exception ", e);
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return result;
    }

    /**
     * True when a game's plugin should live in the assistant, by any of four tests. The server
     * control points at the other arch (control 1 on a 64-bit host, 2 on a 32-bit host); the
     * recorded cpu does the same; the installed APK is of the other arch (type 1 on a 64-bit host,
     * type 2 on a 32-bit host); or the install position is external. Example: a 64-bit host with
     * an installed APK of arch type 1 gives true.
     */
    public static boolean needPluginInAssistant(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean is64 = ArchCompatManager.getInstance(context).is64Bit();
        AppExtraBean extra = AppRepository.getInstance(context).getAppExtra(pkg);
        GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(pkg);
        boolean serverControl;
        boolean cpuMatch;
        if (extra != null) {
            serverControl = (is64 && extra.getServerControlInstallPosition() == 1) || (!is64 && extra.getServerControlInstallPosition() == 2);
            cpuMatch = (is64 && extra.getCpu() == 1) || (!is64 && extra.getCpu() == 2);
        } else {
            cpuMatch = false;
            serverControl = false;
        }
        // Only an app with a stored, non-empty path is tested by arch type, and type 0 counts for
        // neither side.
        boolean archMatch = app != null && !TextUtils.isEmpty(app.getPath())
                && ((is64 && is32Bit(context, app.getPath())) || (!is64 && is64Bit(context, app.getPath())));
        return serverControl || cpuMatch || archMatch || GamePluginUtils.isInstallPositionExternal(context, pkg, 0);
    }

    /**
     * Null for an empty path. The old path is returned unchanged when the plugin stays in the main
     * app, and mapped into the assistant otherwise.
     */
    public static String getPluginPath(Context context, String pkg, String oldPluginPath) {
        if (TextUtils.isEmpty(oldPluginPath)) {
            Log.e("PlatSdkHelper", "getPluginPath invalid path " + oldPluginPath);
            return null;
        } else if (!needPluginInAssistant(context, pkg)) {
            return oldPluginPath;
        } else {
            return getFilePathInAssistant(context, oldPluginPath);
        }
    }

    /**
     * Maps a path into the assistant by replacing every occurrence of this app's package name with
     * the assistant package. Example: /data/user/0/host.app/files/p.apk with assistant
     * host.app.helper becomes /data/user/0/host.app.helper/files/p.apk. Without an assistant
     * package the path comes back unchanged. An empty path or a null context gives null.
     */
    public static String getFilePathInAssistant(Context context, String pluginPath) {
        if (context == null || TextUtils.isEmpty(pluginPath)) {
            Log.e("PlatSdkHelper", "getFilePathInAssistant invalid path " + pluginPath);
            return null;
        }
        String assistPkg = getAssistantPackage(context);
        LogUtil.d("PlatSdkHelper", "getFilePathInAssistant assistPkg = " + assistPkg);
        String resultPluginPath = pluginPath;
        if (!TextUtils.isEmpty(assistPkg)) {
            resultPluginPath = pluginPath.replace(context.getPackageName(), assistPkg);
        }
        return resultPluginPath;
    }

    /**
     * Copies the current plugin file named in prefs feature_all into the assistant. Once the copy
     * returns code 1, it removes the stored plugin version in prefs sp_flow_plugin_version for
     * every app whose plugin belongs in the assistant. An empty stored path or a failed copy stops
     * early and leaves the versions untouched.
     */
    public static void resetPluginInAssistant(Context context) {
        String filePath = SharedPrefsHelper.open(context, "feature_all").getString("current_plugin_path", (String) null);
        String pluginPath = getFilePathInAssistant(context, filePath);
        if (TextUtils.isEmpty(pluginPath)) {
            Log.e("PlatSdkHelper", "resetPluginInAssistant invalid path " + pluginPath);
            return;
        }
        // The copy uses vuid 0 and targets the mapped path inside the assistant.
        ResponseData<String> responseData = copyFileToAssistant(context, 0, filePath, pluginPath);
        LogUtil.d("PlatSdkHelper", "resetPluginInAssistant pluginPath = " + pluginPath + ", responseData = " + responseData);
        if (responseData == null || responseData.code != 1) {
            Log.e("PlatSdkHelper", "resetPluginInAssistant: cp to assistant failed responseData = " + responseData);
            return;
        }
        SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_flow_plugin_version");
        List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
        if (list != null && list.size() > 0) {
            for (GaltenorAppInfo app : list) {
                if (needPluginInAssistant(context, app.getAppPackageName())) {
                    LogUtil.d("PlatSdkHelper", "resetPluginInAssistant remove " + app.getAppPackageName());
                    spHelper.remove(app.getAppPackageName());
                }
            }
        }
    }

    /**
     * Asks the assistant for a path's info, parsed as a JSONObject from the answer's data string.
     * With no provider, but with an assistant package named and installed, it returns info guessed
     * locally by getAssumedFileInfo. Otherwise no provider gives null. A null answer, empty data
     * or a failed call also gives null.
     */
    public static JSONObject getFileInfoFromAssistant(Context context, String filePath) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        JSONObject result = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getFileInfoFromAssistant Assistant file provider isn't defined or published !");
            Bundle bundle = GameLibManager.getInstance().getBundle();
            String assistantName = bundle != null ? bundle.getString("assistant.pkg") : null;
            if (!TextUtils.isEmpty(assistantName) && GamePluginUtils.isAssistantInstalled(context)) {
                JSONObject assumedResult = getAssumedFileInfo(context, filePath);
                Log.e("PlatSdkHelper", "getFileInfoFromAssistant Assistant file provider failed assumed result = " + assumedResult + ", path = " + filePath);
                return assumedResult;
            }
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method.get.file.info", null, extra);
            LogUtil.d("PlatSdkHelper", "getFileInfoFromAssistant resultBundle = " + resultBundle);
            if (resultBundle != null) {
                resultBundle.getInt("extra.result.code");
                String jsonStr = resultBundle.getString("data");
                if (!StringUtils.isEmpty(jsonStr)) {
                    result = new JSONObject(jsonStr);
                    result.optString("file_path");
                    result.optBoolean("exists", false);
                    result.optInt("file_type");
                    result.optLong("file_size");
                }
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getFileInfoFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        LogUtil.d("PlatSdkHelper", "getFileInfoFromAssistant result = " + result);
        return result;
    }

    /**
     * Guesses file info when the assistant can't be asked, always with exists true. An existing
     * path gets file_type 2 for a folder or 1 for a file, plus its length, and a non-empty folder
     * gets its children. A missing path ending in -1 or -2, with or without a trailing separator,
     * is taken for a split-APK folder holding base.apk; any other missing path is taken for a
     * file. Example: a missing /a/game-1 gives file_type 2 and file_list [/a/game-1/base.apk].
     */
    private static JSONObject getAssumedFileInfo(Context context, String filePath) {
        JSONObject assumedFileInfo = new JSONObject();
        if (TextUtils.isEmpty(filePath)) {
            Log.e("PlatSdkHelper", "getAssumedFileInfo invalid path =  " + filePath);
            return assumedFileInfo;
        }
        try {
            assumedFileInfo.put("file_path", filePath);
            assumedFileInfo.put("exists", true);
            File f = new File(filePath);
            if (f.exists()) {
                assumedFileInfo.put("file_type", f.isDirectory() ? 2 : 1);
                assumedFileInfo.put("file_size", f.length());
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    if (files != null && files.length > 0) {
                        String[] fileNames2 = new String[files.length];
                        int validCount = 0;
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file != null) {
                                fileNames2[validCount] = file.getAbsolutePath();
                                validCount++;
                            }
                        }
                        LogUtil.d("PlatSdkHelper", "getAssumedFileInfo fileNames = " + fileNames2.toString());
                        assumedFileInfo.put("file_list", fileNames2);
                    }
                }
            } else if (!filePath.endsWith("-1") && !filePath.endsWith("-2") && !filePath.endsWith("-1" + File.separator) && !filePath.endsWith("-2" + File.separator)) {
                assumedFileInfo.put("file_type", 1);
            } else {
                assumedFileInfo.put("file_type", 2);
                String[] fileNames = {filePath + File.separator + "base.apk"};
                LogUtil.d("PlatSdkHelper", "getAssumedFileInfo split fileNames = " + fileNames);
                assumedFileInfo.put("file_list", fileNames);
            }
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "getAssumedFileInfo exception ", e);
            e.printStackTrace();
        }
        LogUtil.d("PlatSdkHelper", "getAssumedFileInfo result =  " + assumedFileInfo.toString() + ", path = " + filePath);
        return assumedFileInfo;
    }

    /**
     * Asks the assistant for an APK's signature info as a JSONObject. Gives null on no provider, a
     * failed call or empty data; a null answer throws inside the try and also gives null.
     */
    public static JSONObject getApkSignFromAssistant(Context context, String filePath) {
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        JSONObject result = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getApkSignFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method.get.apk.sign", null, extra);
            LogUtil.d("PlatSdkHelper", "getApkSignFromAssistant resultBundle = " + resultBundle);
            resultBundle.getInt("extra.result.code");
            String jsonStr = resultBundle.getString("data");
            if (!StringUtils.isEmpty(jsonStr)) {
                result = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getApkSignFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return result;
    }

    /**
     * Asks the assistant to parse an APK with the given PackageInfo flags. The PackageInfo is
     * returned only when the result code is 1; otherwise null.
     */
    public static PackageInfo getPackageInfoFromAssistant(Context context, String filePath, int flags) {
        LogUtil.d("PlatSdkHelper", "getPackageInfoFromAssistant path = " + filePath);
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        PackageInfo packageInfo = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getPackageInfoFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        extra.putInt("package_info_flag", flags);
        try {
            Bundle resultBundle = cr.call("method.get.package.info", null, extra);
            LogUtil.d("PlatSdkHelper", "getPackageInfoFromAssistant resultBundle = " + resultBundle);
            if (resultBundle != null) {
                int resultCode = resultBundle.getInt("extra.result.code");
                LogUtil.d("PlatSdkHelper", "getPackageInfoFromAssistant code = " + resultCode);
                if (resultCode == 1) {
                    packageInfo = (PackageInfo) resultBundle.getParcelable("package_info");
                    LogUtil.d("PlatSdkHelper", "getPackageInfoFromAssistant pkgInfo = " + packageInfo);
                }
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getPackageInfoFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return packageInfo;
    }

    /**
     * Loads an app's icon. A null pm, applicationInfo or sourceDir gives null. When sourceDir lies
     * in the assistant's folder and target-SDK compatibility is needed, the assistant supplies the
     * icon; otherwise it is loaded here. An OutOfMemoryError asks for a garbage collection and
     * gives null. A BitmapDrawable's own bitmap is returned, and any other drawable is drawn into
     * a new bitmap.
     */
    public static Bitmap getIconBitmap(Context context, String filePath, PackageManager pm, ApplicationInfo applicationInfo) {
        Bitmap bitmap = null;
        if (applicationInfo != null && pm != null) {
            if (TextUtils.isEmpty(applicationInfo.sourceDir)) {
                Log.e("PlatSdkHelper", "getIconBitmap sourceDir empty");
                return null;
            }
            if (applicationInfo.sourceDir.contains(ArchCompatManager.getInstance(context).getProcessPackageName()) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                Bitmap assistantBitmap = getIconBitmapFromAssistant(context, filePath, pm, applicationInfo);
                LogUtil.d("PlatSdkHelper", "getIconBitmap asssitant bitmap:" + assistantBitmap);
                return assistantBitmap;
            }
            Drawable drawable;
            try {
                drawable = applicationInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e("PlatSdkHelper", "getIconBitmap error:" + e.toString());
                System.gc();
                return null;
            }
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    bitmap = BitmapUtil.drawableToBitmap(drawable);
                }
            }
            LogUtil.d("PlatSdkHelper", "getIconBitmap bitmap:" + bitmap);
            return bitmap;
        }
        Log.e("PlatSdkHelper", "getIconBitmap invalid parmas pm = " + pm + ", applicationInfo =" + applicationInfo);
        return null;
    }

    /**
     * Asks the assistant for an icon as encoded bytes and decodes them. Null with no provider, no
     * bytes or a failed call, or when the bytes can't be decoded.
     */
    public static Bitmap getIconBitmapFromAssistant(Context context, String filePath, PackageManager pm, ApplicationInfo applicationInfo) {
        LogUtil.d("PlatSdkHelper", "getIconBitmapFromAssistant applicationInfo = " + applicationInfo);
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        Bitmap bitmap = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getIconBitmapFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method.get.icon.bitmap", null, extra);
            LogUtil.d("PlatSdkHelper", "getIconBitmapFromAssistant resultBundle = " + resultBundle);
            if (resultBundle != null) {
                resultBundle.getInt("extra.result.code");
                byte[] byteArray = resultBundle.getByteArray("icon_bitmap_array");
                LogUtil.d("PlatSdkHelper", "getIconBitmapFromAssistant b = " + byteArray);
                if (byteArray != null && byteArray.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    LogUtil.d("PlatSdkHelper", "getIconBitmapFromAssistant bitmap = " + bitmap);
                }
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getIconBitmapFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        LogUtil.e("PlatSdkHelper", "getIconBitmapFromAssistant final bitmap:" + bitmap);
        return bitmap;
    }

    /**
     * Routes like getIconBitmap. An assistant-side sourceDir, when compatibility is needed, asks
     * the assistant; otherwise the PackageManager label is cast to String. Any Throwable,
     * including a failed cast, gives null.
     */
    public static String getAppName(Context context, String filePath, PackageManager pm, ApplicationInfo applicationInfo) {
        if (applicationInfo != null && pm != null) {
            if (TextUtils.isEmpty(applicationInfo.sourceDir)) {
                Log.e("PlatSdkHelper", "getAppName sourceDir empty");
                return null;
            }
            if (applicationInfo.sourceDir.contains(ArchCompatManager.getInstance(context).getProcessPackageName()) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                String assistantAppName = getAppNameFromAssistant(context, filePath, pm, applicationInfo);
                LogUtil.e("PlatSdkHelper", "getAppName asssitant appName:" + assistantAppName);
                return assistantAppName;
            }
            String applicationLabel;
            try {
                applicationLabel = (String) pm.getApplicationLabel(applicationInfo);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("PlatSdkHelper", "getAppName error:" + e.toString());
                return null;
            }
            LogUtil.d("PlatSdkHelper", "getAppName appName:" + applicationLabel);
            return applicationLabel;
        }
        Log.e("PlatSdkHelper", "getAppName invalid parmas pm = " + pm + ", applicationInfo =" + applicationInfo);
        return null;
    }

    /**
     * Asks the assistant for the app name, read from game_name. Null when the name is absent or on
     * any failure.
     */
    public static String getAppNameFromAssistant(Context context, String filePath, PackageManager pm, ApplicationInfo applicationInfo) {
        LogUtil.d("PlatSdkHelper", "getAppNameFromAssistant applicationInfo = " + applicationInfo);
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        String appName = null;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getAppNameFromAssistant Assistant file provider isn't defined or published !");
            return null;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method.get.app.name", null, extra);
            LogUtil.d("PlatSdkHelper", "getAppNameFromAssistant resultBundle = " + resultBundle);
            if (resultBundle != null) {
                resultBundle.getInt("extra.result.code");
                appName = resultBundle.getString("game_name");
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getAppNameFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        LogUtil.d("PlatSdkHelper", "getAppNameFromAssistant final appName:" + appName);
        return appName;
    }

    /**
     * Turns assistant file info into a FileCacheEntry, with checked taken from exists and
     * fileLength from file_size. Null when no info came back.
     */
    public static GamePluginUtils.FileCacheEntry getFileFromAssistant(Context context, String filePath) {
        LogUtil.e("PlatSdkHelper", "getFileFromAssistant path = " + filePath);
        JSONObject jsonObject = getFileInfoFromAssistant(context, filePath);
        GamePluginUtils.FileCacheEntry fileInfo = null;
        try {
            if (jsonObject != null) {
                fileInfo = new GamePluginUtils.FileCacheEntry();
                fileInfo.checked = jsonObject.optBoolean("exists", false);
                fileInfo.fileLength = jsonObject.optLong("file_size", 0L);
                LogUtil.e("PlatSdkHelper", "getFileFromAssistant result got for path = " + filePath + ", exists = " + fileInfo.checked + ", fileInfo.length = " + fileInfo.fileLength);
            } else {
                Log.e("PlatSdkHelper", "getFileFromAssistant result is null for path = " + filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * exists from the assistant's info, or false when no info came back.
     */
    public static boolean isFileExistsInAssistant(Context context, String filePath) {
        JSONObject jsonObject = getFileInfoFromAssistant(context, filePath);
        try {
            if (jsonObject != null) {
                return jsonObject.optBoolean("exists", false);
            }
            Log.e("PlatSdkHelper", "isFileExistsInAssistant result is null for path = " + filePath);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * file_type 1 means a file. False when no info came back or the type is missing.
     */
    public static boolean isFileInAssistant(Context context, String filePath) {
        JSONObject jsonObject = getFileInfoFromAssistant(context, filePath);
        try {
            if (jsonObject != null) {
                return jsonObject.optInt("file_type") == 1;
            }
            Log.e("PlatSdkHelper", "isFileInAssistant result is null for path = " + filePath);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * file_type 2 means a folder. False when no info came back or the type is missing.
     */
    public static boolean isDirectoryInAssistant(Context context, String filePath) {
        JSONObject jsonObject = getFileInfoFromAssistant(context, filePath);
        try {
            if (jsonObject != null) {
                return jsonObject.optInt("file_type") == 2;
            }
            Log.e("PlatSdkHelper", "isDirectoryInAssistant result is null for path = " + filePath);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * apk_sign from the assistant, or the empty string when there is no info or no such key.
     */
    public static String getSignStrFromAssistant(Context context, String filePath) {
        JSONObject jsonObject = getApkSignFromAssistant(context, filePath);
        try {
            if (jsonObject != null) {
                LogUtil.d("PlatSdkHelper", "getSignStrFromAssistant result = " + jsonObject);
                String optString = jsonObject.optString("apk_sign");
                return optString;
            }
            Log.e("PlatSdkHelper", "getSignStrFromAssistant result is null for path = " + filePath);
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks locally first. Only a path missing here that lies in the assistant's folder, with
     * target-SDK compatibility needed, is asked of the assistant. An empty path gives false.
     */
    public static boolean isPathExists(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean existFile = new File(filePath).exists();
        if (!existFile && isPathInAssistant(context, filePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
            existFile = isFileExistsInAssistant(context, filePath);
            LogUtil.d("PlatSdkHelper", "isPathExists in assistant existFile: " + existFile + ", path = " + filePath);
        }
        return existFile;
    }

    /**
     * An existing path is tested locally. A missing one is asked of the assistant under the same
     * conditions as isPathExists, and otherwise gives false.
     */
    public static boolean isFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        boolean isFile = false;
        if (!f.exists()) {
            if (isPathInAssistant(context, filePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                isFile = isFileInAssistant(context, filePath);
                LogUtil.d("PlatSdkHelper", "isFile in assistant isFile: " + isFile + ", path = " + filePath);
            }
        } else {
            isFile = new File(filePath).isFile();
        }
        return isFile;
    }

    /**
     * Routes like isPathExists. The local folder test stands when the path exists or when the
     * assistant is not asked.
     */
    public static boolean isDirectory(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean existFile = new File(filePath).exists();
        boolean isDir = new File(filePath).isDirectory();
        LogUtil.d("PlatSdkHelper", "isDirectory isDir = " + isDir + ", existFile = " + existFile + ", path = " + filePath + ", parent = " + new File(filePath).getParent());
        if (!existFile && isPathInAssistant(context, filePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
            isDir = isDirectoryInAssistant(context, filePath);
            LogUtil.d("PlatSdkHelper", "isDirectory in assistant isDir: " + isDir + ", path = " + filePath);
        }
        return isDir;
    }

    /**
     * True when a readable path lies in the assistant while the assistant is of a low version, so
     * the assistant should be updated before the game starts.
     */
    public static boolean needUpdate(Context context, String path) {
        return isPathInAssistant(context, path) && isLowAssistantVersion(context);
    }

    /** True when the path lies in the assistant and the assistant's target SDK lets it be read there. */
    public static boolean isPathInAssistantNewEnough(Context context, String path) {
        return isPathInAssistant(context, path) && needCompatibleWithTargetSdkOfAssistantApp(context, 28);
    }

    /** True for a plugin whose install position must agree with the other together plugins. */
    public static boolean isPositionManagedPkg(String packageName) {
        return packageName != null && pkgPositionFlags.containsKey(packageName);
    }

    /** True when the path is a folder, here or in the assistant, that holds a base.apk. */
    public static boolean isSplitApk(Context context, String path) {
        // Example: a folder /a/game-1 that exists only in the assistant counts as split when its
        // listed files include one ending in base.apk.
        return isDirectory(context, path) && getBaseApkPath(context, path) != null;
    }

    /**
     * True when the file parses as an APK. A path only the assistant can see counts as valid when
     * it exists there.
     */
    public static boolean isApkValid(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File file = new File(apkPath);
        // An assistant-side path missing here is only checked for existence there; it is not
        // parsed.
        if (!file.exists() && isPathInAssistant(context, apkPath)) {
            return isPathExists(context, apkPath);
        }
        return file.isFile() && context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    /**
     * Finds the base.apk inside a split-APK folder, or gives null. For a folder in the assistant's
     * folder, when target-SDK compatibility is needed, the assistant's file list is searched. If
     * no usable list comes back, or the path isn't such a folder, the local folder is scanned
     * instead.
     */
    public static String getBaseApkPath(Context context, String apkPathDir) {
        LogUtil.d("PlatSdkHelper", "getBaseApkPath apkPathDir = " + apkPathDir);
        String apkPath = null;
        // becomes true once the assistant returned a file list; otherwise the local directory is scanned
        boolean resolvedInAssistant = false;
        try {
            if (isPathInAssistant(context, apkPathDir) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                JSONObject fileInfo = getFileInfoFromAssistant(context, apkPathDir);
                LogUtil.d("PlatSdkHelper", "getBaseApkPath in assistant result: " + fileInfo + ", apkPathDir = " + apkPathDir + ", isDirectory = " + new File(apkPathDir).isDirectory());
                String[] fileNames = null;
                if (fileInfo != null) {
                    String names = fileListText(fileInfo.opt("file_list"));
                    LogUtil.d("PlatSdkHelper", "getBaseApkPath in assistant names: " + names + ", apkPathDir = " + apkPathDir);
                    if (!TextUtils.isEmpty(names)) {
                        // Brackets and every space are stripped, and the rest is split on commas.
                        // Example: [/a/base.apk, /a/split.apk] gives /a/base.apk and /a/split.apk.
                        String trimmed = names.replace("[", "").replace("]", "").replaceAll(" ", "");
                        // Text containing java.lang.String is an array's default toString and
                        // holds no names. In that case a folder not visible here whose name ends
                        // in -1 or -2 is assumed to hold base.apk.
                        if (!trimmed.contains("java.lang.String")) {
                            fileNames = trimmed.split(",");
                        } else {
                            File file = new File(apkPathDir);
                            if ((!file.exists() || !file.isDirectory()) && (apkPathDir.endsWith("-1")
                                    || apkPathDir.endsWith("-2") || apkPathDir.endsWith("-1" + File.separator)
                                    || apkPathDir.endsWith("-2" + File.separator))) {
                                fileNames = new String[]{apkPathDir + File.separator + "base.apk"};
                                LogUtil.d("PlatSdkHelper", "getBaseApkPath assumes fileNames[0] = " + fileNames[0]);
                            }
                        }
                    }
                    LogUtil.d("PlatSdkHelper", "getBaseApkPath in assistant fileNames: " + fileNames + ", apkPathDir = " + apkPathDir);
                }
                // Any list counts as an answer, so the local scan is skipped even when no name
                // ends in base.apk and the result stays null.
                if (fileNames != null) {
                    resolvedInAssistant = true;
                    for (String name : fileNames) {
                        if (!TextUtils.isEmpty(name) && name.endsWith("base.apk")) {
                            LogUtil.d("PlatSdkHelper", "getBaseApkPath in assistant found base fileName: " + name + ", apkPathDir = " + apkPathDir);
                            apkPath = name;
                            break;
                        }
                    }
                }
                LogUtil.d("PlatSdkHelper", "getBaseApkPath in assistant apkPathDir = " + apkPathDir + ", apkPath = " + apkPath);
            }
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "getBaseApkPath exception apkPathDir = " + apkPathDir);
            e.printStackTrace();
        }
        if (!resolvedInAssistant) {
            File file = new File(apkPathDir);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        // The first child in listFiles order whose name ends in base.apk wins, and
                        // listFiles gives no fixed order.
                        if (child.getName().endsWith("base.apk")) {
                            apkPath = child.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        }
        LogUtil.d("PlatSdkHelper", "getBaseApkPath final apkPathDir = " + apkPathDir + ", apkPath = " + apkPath);
        return apkPath;
    }

    /**
     * Package name of an APK file. For a path in the assistant's folder, when compatibility is
     * needed, the assistant reads it; otherwise PackageManager parses the file. An empty path, a
     * parse failure or no answer gives the empty string.
     */
    public static String getApkPackageName(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String pkg = "";
        if (isPathInAssistant(context, filePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
            pkg = getPackageNameFromAssistant(context, filePath);
            LogUtil.d("PlatSdkHelper", "getPackageName in assistant pkg: " + pkg + ", path = " + filePath);
        } else {
            try {
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
                if (packageArchiveInfo != null) {
                    pkg = packageArchiveInfo.packageName;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("PlatSdkHelper", "getPackageName pkg: " + pkg + ", path = " + filePath);
        return pkg;
    }

    public static String getPackageNameFromAssistant(Context context, String filePath) {
        try {
            PackageInfo fileInfo = getPackageInfoFromAssistant(context, filePath, 1);
            if (fileInfo != null) {
                LogUtil.d("PlatSdkHelper", "getPackageNameFromAssistant packageName = " + fileInfo.packageName + ", path = " + filePath);
                return fileInfo.packageName;
            }
            Log.e("PlatSdkHelper", "getPackageNameFromAssistant failed to get PackageInfo path = " + filePath);
            return "";
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "getPackageNameFromAssistant exception path = " + filePath + ", exception = " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when the path holds ArchCompatManager's process package name as a whole path segment,
     * since separators must stand on both sides. Example with process package host.helper:
     * /data/user/0/host.helper/files/a.apk gives true, while /data/user/0/host.helper2/a.apk gives
     * false. An empty path or an exception gives false.
     */
    public static boolean isPathInAssistant(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            if (filePath.contains(File.separator + ArchCompatManager.getInstance(context).getProcessPackageName() + File.separator)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "isPathInAssistant: path = " + filePath + ", exception = " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a path here when it exists. Otherwise, for a path in the assistant's folder with
     * compatibility needed, it asks the assistant to delete it, passing vuid 0, an empty package
     * and the process package name as the authority prefix. Any other missing path is ignored.
     */
    public static void deleteFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File f = new File(filePath);
        boolean existFile = f.exists();
        LogUtil.d("PlatSdkHelper", "deleteFile existFile = " + existFile + ", path = " + filePath);
        if (!existFile) {
            if (isPathInAssistant(context, filePath) && needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                deleteFileFromAssistant(context, 0, "", filePath, ArchCompatManager.getInstance(context).getProcessPackageName());
                LogUtil.d("PlatSdkHelper", "deleteFile in assistant path = " + filePath);
                return;
            }
            return;
        }
        FileUtil.deleteQuietly(filePath);
    }

    /**
     * Asks the assistant to copy one of its own files to another of its paths. True only when the
     * answer's extra.result.code is 1. Empty paths or no provider give false without a call.
     */
    public static boolean copyFileInnerAssistant(Context context, String sourceFile, String destFile) {
        boolean success = false;
        if (TextUtils.isEmpty(sourceFile)) {
            return false;
        }
        if (TextUtils.isEmpty(destFile)) {
            return false;
        }
        String fileAuthority = getAssistantPackage(context);
        ContentProviderClient cr = getFileProviderClient(context, fileAuthority);
        if (cr == null) {
            Log.e("PlatSdkHelper", "cpoyFileInnerAssistant Assistant file provider isn't defined or published !");
            return false;
        }
        LogUtil.d("PlatSdkHelper", "cpoyFileInnerAssistant srcPath = " + sourceFile + ", destPath = " + destFile);
        Bundle extra = new Bundle();
        extra.putString("key_copy_file_path", sourceFile);
        extra.putString("key_copy_target_file_path", destFile);
        try {
            Bundle copyResult2 = cr.call("method.copy.file.inner.assistant", null, extra);
            if (copyResult2 != null) {
                int resultCode = copyResult2.getInt("extra.result.code");
                if (resultCode == 1) {
                    success = true;
                }
            }
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "cpoyFileInnerAssistant call exception = " + e.getMessage());
            e.printStackTrace();
        } finally {
            closeProviderClient(cr);
        }
        LogUtil.d("PlatSdkHelper", "cpoyFileInnerAssistant ret = " + success + ", srcPath = " + sourceFile + ", destPath = " + destFile);
        return success;
    }

    /**
     * Starts the assistant's launch activity with a request bundle holding the APK path, package
     * and game name. True once startActivity returns. Any exception, including a null launch
     * intent, gives false.
     */
    public static boolean installApkToLocalInAssistant(Context context, String apkPath, String pkg, String gameName) {
        try {
            String assistantPackage = getAssistantPackage(context);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(assistantPackage);
            LogUtil.d("PlatSdkHelper", "installApkToLocalInAssistant: " + intent);
            Bundle bundle = new Bundle();
            bundle.putString("key_apk_path", apkPath);
            bundle.putString("key_package_name", pkg);
            bundle.putString("game_name", gameName);
            intent.putExtra("request", bundle);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("PlatSdkHelper", "installApkToLocalInAssistant: apkPath = " + apkPath + ", exception = " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the installed assistant's version code is below 9170. Missing package info or an
     * exception gives false.
     */
    public static boolean isLowAssistantVersion(Context context) {
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(ArchCompatManager.getInstance(context).getProcessPackageName(), 0);
            if (packageInfo == null || packageInfo.versionCode >= 9170) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when the path lies in the assistant's folder, the assistant's version is low, and
     * StorageUtils.isSdkAndTargetAtLeast(30) holds. An exception gives false.
     */
    public static boolean isInaccessibleAssistantPath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean inaccessible = false;
        try {
            if (isPathInAssistant(context, filePath) && isLowAssistantVersion(context) && StorageUtils.isSdkAndTargetAtLeast(context, 30)) {
                inaccessible = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inaccessible;
    }

    /**
     * Returns the package of the first stored app whose APK path lies in the assistant's folder
     * but no longer exists, skipping registered plugins and web packages. The search runs only
     * when the assistant version is low and the API 30 storage check holds. Otherwise, or on an
     * exception, it gives null.
     */
    public static String findMissingAssistantApp(Context context) {
        String pkg = null;
        try {
            List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
            if (list != null && list.size() > 0) {
                boolean lowAssistantVersion = isLowAssistantVersion(context);
                boolean targetIs30 = StorageUtils.isSdkAndTargetAtLeast(context, 30);
                if (lowAssistantVersion && targetIs30) {
                    Iterator<GaltenorAppInfo> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        GaltenorAppInfo app = it.next();
                        if (!PluginUtil.isRegisteredPlugin(app.getAppPackageName()) && !PluginUtil.isWebPackage(app.getAppPackageName()) && isPathInAssistant(context, app.getPath()) && !isPathExists(context, app.getPath())) {
                            return app.getAppPackageName();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * Arch type of an APK file or folder. It is read locally when the path exists, and asked of
     * the assistant for a path missing here inside the assistant's folder when compatibility is
     * needed. Every other case gives 0, including an empty path. Because 0 is also the fallback,
     * isSupport32Bit and isSupport64Bit both accept an APK whose type couldn't be read.
     */
    public static int getApkArchType(Context context, String filePath) {
        int type = 0;
        if (TextUtils.isEmpty(filePath)) {
            Log.e("PlatSdkHelper", "getApkArchType invalid path = " + filePath);
            return 0;
        }
        File f = new File(filePath);
        if (f.exists()) {
            return ApkUtil.getApkArchType(filePath);
        }
        if (isPathInAssistant(context, filePath)) {
            if (needCompatibleWithTargetSdkOfAssistantApp(context, 28)) {
                type = getApkArchTypeFromAssistant(context, filePath);
                LogUtil.d("PlatSdkHelper", "getApkArchType in assistant type: " + type + ", path = " + filePath);
            } else {
                Log.e("PlatSdkHelper", "getApkArchType not in assistant type: 0, path = " + filePath);
            }
        }
        return type;
    }

    /**
     * Asks the assistant for apk_arch_type. Gives 0 when the key is absent, on a null answer, with
     * no provider or after a failed call.
     */
    public static int getApkArchTypeFromAssistant(Context context, String filePath) {
        LogUtil.d("PlatSdkHelper", "getApkArchTypeFromAssistant path = " + filePath);
        ContentProviderClient cr = getFileProviderClient(context, getAssistantPackage(context));
        int type = 0;
        if (cr == null) {
            Log.e("PlatSdkHelper", "getApkArchTypeFromAssistant Assistant file provider isn't defined or published !");
            return 0;
        }
        Bundle extra = new Bundle();
        extra.putInt("extra.fp.arg.vuid", 0);
        extra.putString("file_path", filePath);
        try {
            Bundle resultBundle = cr.call("method.get.apk.arch.type", null, extra);
            LogUtil.d("PlatSdkHelper", "getApkArchTypeFromAssistant resultBundle = " + resultBundle);
            if (resultBundle != null) {
                type = resultBundle.getInt("apk_arch_type", 0);
                LogUtil.d("PlatSdkHelper", "getApkArchTypeFromAssistant type = " + type);
            } else {
                Log.e("PlatSdkHelper", "getApkArchTypeFromAssistant resultBundle is null path = " + filePath);
            }
        } catch (Exception e) {
            reportAssistantCrash(context, e);
            Log.e("PlatSdkHelper", "getApkArchTypeFromAssistant call exception ", e);
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 24) {
                cr.close();
            } else {
                cr.release();
            }
        }
        return type;
    }

    /**
     * True only for arch type 1, so a type of 0 gives false.
     */
    public static boolean is32Bit(Context context, String apkPath) {
        int type = getApkArchType(context, apkPath);
        LogUtil.d("PlatSdkHelper", String.format("is32Bit:thread(%s) apkPath(%s) type(%s)", Thread.currentThread().getName(), apkPath, Integer.valueOf(type)));
        return type == 1;
    }

    /**
     * True only for arch type 2, so a type of 0 gives false.
     */
    public static boolean is64Bit(Context context, String apkPath) {
        int type = getApkArchType(context, apkPath);
        LogUtil.d("PlatSdkHelper", String.format("is64Bit:thread(%s) apkPath(%s) type(%s)", Thread.currentThread().getName(), apkPath, Integer.valueOf(type)));
        return type == 2;
    }

    /**
     * Type 2 or 0 counts as supporting 64-bit. An empty path gives false.
     */
    public static boolean isSupport64Bit(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        int type = getApkArchType(context, apkPath);
        LogUtil.d("PlatSdkHelper", String.format("isSupport64Bit:thread(%s) apkPath(%s) type(%s)", Thread.currentThread().getName(), apkPath, Integer.valueOf(type)));
        return type == 2 || type == 0;
    }

    /**
     * Type 1 or 0 counts as supporting 32-bit. An empty path gives false. Example: a path whose
     * type reads 0 passes both this check and isSupport64Bit.
     */
    public static boolean isSupport32Bit(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        int type = getApkArchType(context, apkPath);
        LogUtil.d("PlatSdkHelper", String.format("isSupport32Bit:thread(%s) apkPath(%s) type(%s)", Thread.currentThread().getName(), apkPath, Integer.valueOf(type)));
        return type == 1 || type == 0;
    }

    /**
     * Reports a failed assistant call. It uploads a BiEventVmCrash through BiUploadHelper, then
     * starts this app's LBService with action <package>.action.appcrash, the assistant package as
     * srcPkg and processName, and the exception. Does nothing when no assistant package is known.
     * Any exception while reporting is only printed.
     */
    private static void reportAssistantCrash(Context context, Throwable e) {
        try {
            String current = getAssistantPackage(context);
            if (TextUtils.isEmpty(current)) {
                return;
            }
            BiEventVmCrash biEventVmCrash = new BiEventVmCrash();
            biEventVmCrash.flash_back_source = "\u5ba2\u6237\u7aef\u8f85\u5305";
            BiUploadHelper.getInstance().upload(biEventVmCrash);
            Intent intent = new Intent(context.getPackageName() + ".action.appcrash");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.android.ggapsvc.LBService"));
            intent.putExtra("pkg", "null");
            intent.putExtra("srcPkg", current);
            intent.putExtra("processName", current);
            intent.putExtra("exception", e);
            context.startService(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}

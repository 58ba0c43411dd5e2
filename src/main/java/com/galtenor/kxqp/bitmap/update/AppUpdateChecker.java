/*
 * Decides, from server update data and local files, which installed games need a new APK or a
 * repaired or newer OBB, and keeps the outcome in static fields that UI code reads through the
 * getters. A refresh resets the counters, pulls and stores the update data through
 * queryUpdateData, then loads the per-package OBB map in loadUpdateInfo. Both paths end in
 * checkAllObbUpdates, which scans only from its second call after a reset, so the real scan runs
 * once the OBB map is present. For each known app the scan asks checkApkUpdate first and
 * isObbUpdateNeeded second, collecting results, a shortened name list, a total size and the
 * special packages that block skipping. All state is static and shared, and only
 * checkAllObbUpdates is synchronized.
 */
package com.galtenor.kxqp.bitmap.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.bean.CheckApkVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.info.ObbInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新检查工具类
 */
public class AppUpdateChecker {

    private static final String TAG = "DataManager";

    /**
     * Per-package OBB update records keyed by package name, each read for the keys size_desc,
     * main, patch, ver and appId. While null, every OBB check answers no update.
     */
    private static Map<String, JSONObject> yalpObbInfo;
    /**
     * Outcome of the last full scan in checkAllObbUpdates; null until the first scan.
     */
    private static List<CheckObbVersionUpdateResult> obbUpdateResults;
    /**
     * Display text of up to five app names, followed by "..." when a sixth app matches; rebuilt by
     * each scan.
     */
    private static StringBuilder updateAppNames;
    /**
     * Set by refreshUpdateData; when false, the scan still marks the OBB broadcast as sent but
     * does not send it.
     */
    private static boolean needBroadcast;

    /**
     * Packages whose OBB update must not be skipped: a match sets hasSpecialUpdate, and
     * isUpdateBlocked never blocks them. Filled once by the static block below.
     */
    public static final ArrayList<String> specialPackages = new ArrayList<>();
    // 是否有特殊游戏需要更新obb
    private static boolean hasSpecialUpdate = false;
    /**
     * Apps from the special list that need an OBB update in the current scan; cleared at the start
     * of every checkAllObbUpdates call.
     */
    private static List<GaltenorAppInfo> specialAppInfos = new ArrayList<>();
    /**
     * Global switch for update checks; when false, only special packages stay checkable, see
     * isUpdateBlocked and isCheckEnabled.
     */
    public static boolean checkEnabled = true;
    /**
     * Limits the OBB broadcast to one per refresh cycle; cleared only by refreshUpdateData.
     */
    private static boolean obbBroadcastSent = false;

    /**
     * Size of the OBB of the package most recently passed to isObbUpdateNeeded, written even when
     * that package needs no update.
     */
    private static long mObbSize = 0;
    /**
     * Sum of mObbSize over the packages that needed an OBB update in the last scan.
     */
    private static long mTotalObbSize = 0;
    /**
     * Server version from the most recent non-forced APK update found by any package check; the
     * last check to find one wins.
     */
    private static int latestApkVersion = 0;
    static {
        specialPackages.add("com.netease.idv.googleplay");
        specialPackages.add("com.netease.idv_tw.googleplay");
        specialPackages.add("com.titan.cd.gb");
    }

    /**
     * Calls to checkAllObbUpdates since the last refresh; the scan body runs only when this
     * exceeds 1.
     */
    private static int queryCount = 0;

    /**
     * 加载更新信息，载入Obb的更新内容
     */
    public static void loadUpdateInfo(Context context) {
        // Without network, the map keeps its previous value and no scan runs here.
        if (GameUtil.getIntance().isNetworkConnected(context)) {
            yalpObbInfo = RequestBean.requestUpdateDataObb(context);
            // After refreshUpdateData this is the second checkAllObbUpdates call, so queryCount
            // reaches 2 and the scan runs against the map just loaded.
            checkAllObbUpdates(context);
        }
    }

    /**
     * 获取yalp方式获取到的更新obb信息
     */
    public static Map<String, JSONObject> getYalpObbInfo() {
        return yalpObbInfo;
    }

    public static List<GaltenorAppInfo> getSpecialAppInfos() {
        return specialAppInfos;
    }

    /**
     * Whether the obb update prompt may be dismissed: not while a special package needs its obb
     * updated.
     */
    public static boolean isSkippable() {
        return !hasSpecialUpdate;
    }

    public static boolean isCheckEnabled() {
        // True while a special package needs an OBB update, even with checks switched off.
        return checkEnabled || hasSpecialUpdate;
    }

    /**
     * 返回更新信息
     */
    public static List<CheckObbVersionUpdateResult> getObbUpdateResults() {
        return obbUpdateResults;
    }

    /**
     * The apps of the last obb check that need an obb update; empty before any check.
     */
    public static List<GaltenorAppInfo> getObbUpdateApps() {
        List<GaltenorAppInfo> apps = new ArrayList<>();
        if (obbUpdateResults != null) {
            for (CheckObbVersionUpdateResult result : obbUpdateResults) {
                apps.add(result.mGaltenorAppInfo);
            }
        }
        return apps;
    }

    public static String getUpdateAppNames() {
        // Empty text before any scan has run.
        if (updateAppNames == null) {
            return "";
        }
        return updateAppNames.toString();
    }

    private static synchronized void checkAllObbUpdates(Context context) {
        // Example after refreshUpdateData: queryUpdateData brings this to 1 and skips the body,
        // then loadUpdateInfo brings it to 2 and scans; every later call also scans.
        queryCount++;
        List<CheckObbVersionUpdateResult> results = new ArrayList<>();
        int i = 0;
        // The special flags are cleared on every call, including the first one that skips the
        // scan, so between those two calls isSkippable reports true.
        hasSpecialUpdate = false;
        specialAppInfos.clear();
        if(queryCount > 1) {
            updateAppNames = new StringBuilder();
            mTotalObbSize = 0;
            List<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
            if (appInfos != null) {
                Iterator<GaltenorAppInfo> iterator = appInfos.iterator();
                while (iterator != null && iterator.hasNext()) {
                    GaltenorAppInfo galtenorAppInfo = iterator.next();
                    String appPackageName = galtenorAppInfo.getAppPackageName();
                    // checkApkUpdate also writes latestApkVersion as a side effect of this test.
                    if(checkApkUpdate(context, appPackageName).update){//如果apk需要更新，忽略对obb的更新的提示
                        continue;
                    }
                    GaltenorAppInfo appByPackage = AppRepository.getInstance(context).getAppByPackage(appPackageName);
                    if (appByPackage != null&&appByPackage.loseObb()){//如果是丢失obb的游戏忽略
                        continue;
                    }
                    CheckObbVersionUpdateResult result = new CheckObbVersionUpdateResult();
                    // isObbUpdateNeeded sets mObbSize for this package, so the size must be read
                    // right after the call.
                    if (isObbUpdateNeeded(context, appPackageName,result)) {
                        mTotalObbSize += mObbSize;
                        // i counts shown names only and stops at 6. Example with eight matches A
                        // to H: names become A，B，C，D，E..., i ends at 6, and results still holds
                        // all eight.
                        if (i < 6) { //最多显示6个
                            if (i < 5) { //前5
                                updateAppNames.append((i == 0 ? "" : "，") + galtenorAppInfo.getAppName());
                            } else { //第6个
                                updateAppNames.append("...");
                            }
                            i++;
                        }
                        result.mGaltenorAppInfo = galtenorAppInfo;
                        results.add(result);
                        if (specialPackages.contains(galtenorAppInfo.getAppPackageName())) {
                            hasSpecialUpdate = true;
                            Log.d("DataManager", "checkIntegrityEnd: " + galtenorAppInfo.getAppPackageName());
                            specialAppInfos.add(galtenorAppInfo);
                        }
                    }
                }
            }
            // The shared list is replaced by every scan, and is empty when no package matches.
            obbUpdateResults = results;
            // i > 0 means at least one app matched. The flag is set before needBroadcast is
            // checked, so a scan with needBroadcast false also suppresses the broadcast for the
            // rest of the cycle.
            if (i > 0 && !obbBroadcastSent) {
                obbBroadcastSent = true;
                if (needBroadcast) {
                    // The action is the app's own package name with update_obb_info appended.
                    context.sendBroadcast(new Intent(context.getPackageName() + "update_obb_info"));
                }
            }
        }
    }

    public static String getObbSizeText(Context context) {
        // A zero size, as left by a package with no OBB record, falls back to the file_size_larger
        // string resource.
        if (mObbSize > 0) {
            return FileSizeUtil.formatShortSizeInEnglish(context, mObbSize);
        }
        return SwipeResourceUtil.getString(context, "file_size_larger");
    }

    public static long getObbSize() {
        return mObbSize;
    }

    public static String getTotalObbSizeText(Context context) {
        // Same fallback as getObbSizeText, applied to the scan total.
        if (mTotalObbSize > 0) {
            return FileSizeUtil.formatShortSizeInEnglish(context, mTotalObbSize);
        }
        return SwipeResourceUtil.getString(context, "file_size_larger");
    }

    public static int getLatestApkVersion() {
        return latestApkVersion;
    }

    /**
     * 检查obb更新
     *
     * @param packageName 包名
     */
    public static boolean isObbUpdateNeeded(Context context, String packageName,CheckObbVersionUpdateResult result) {
        // Packages with no entry in the OBB map, or a null map, take the else branch at the end:
        // size reset to 0 and normal type.
        if (yalpObbInfo != null && yalpObbInfo.containsKey(packageName)) {
            JSONObject updateDataObb = ResponseData.getUpdateNoPropData(context);
            JSONObject noPropObb = null;
            if (updateDataObb != null) {
                noPropObb = updateDataObb.optJSONObject(packageName + ".obb");
            }
            JSONObject jsonObject = yalpObbInfo.get(packageName);
            //obb大小
            mObbSize = jsonObject.optLong("size_desc");
            JSONObject mainObb = jsonObject.optJSONObject("main");
            JSONObject patchObb = jsonObject.optJSONObject("patch");
            int versionCode = jsonObject.optInt("ver");//obb版本号
            int appId = jsonObject.optInt("appId");
            LogUtil.d(TAG, "isUpdateObb main: " + mainObb + " patch: " + patchObb + " versionCode: " + versionCode);
            //对比现在的版本和服务器的版本
            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, packageName);
            // && binds tighter than ||, so there is no update when the installed version differs
            // from the record's ver, or when the noPropObb record already carries that ver.
            // Example: installed 310 with record ver 312 returns false; installed 312 with
            // noPropObb ver 312 also returns false.
            if (galtenorAppInfo != null && galtenorAppInfo.getVersionCode() != versionCode ||
                    (noPropObb != null && noPropObb.optInt("ver") == versionCode)) {
                CheckObbVersionUpdateResult.setNormalType(result);
                return false;
            }
            // Records with a non-zero appId are checked against the download database when that
            // mode is enabled; the other branch rebuilds the expected files from the JSON record
            // itself.
            if (AppConfig.isYalpEnabled(context) && appId != 0) {
                LogUtil.d(TAG, "isUpdateObb yalp main: " + mainObb + " patch: " + patchObb + " versionCode: " + versionCode);
                // With no stored record for the appId, neither OBB part is checked in this branch
                // and the method ends with normal type.
                YAppInfo yAppInfo = DownloadDbQuery.getInstance().queryYAppInfo(context, "appId", String.valueOf(appId));
                if (yAppInfo != null) {
                    // The main part is checked only when the server sent one and the stored record
                    // has no main URL.
                    if (mainObb != null && !yAppInfo.hasMainObbUrl()) {
                        ObbInfo info = yAppInfo.mainObbInfo;
                        File file = new File(info.filePath);
                        GamePluginUtils.FileCacheEntry fileFromAssistant = null;
                        // The assistant's cache entry is consulted only when the local file is
                        // missing.
                        if (!file.exists()) {
                            fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
                            LogUtil.d(TAG, "isUpdateObb:yalp not exists master main fileInfo = " + fileFromAssistant);
                        }
                        // The stored hash is compared in its Arrays.toString form, so the cached
                        // or computed value must use the same form. An empty result counts as no
                        // mismatch here, unlike in the MD5 branch.
                        if (file.exists() && info.hash != null) {
                            //check sha info
                            String sha = GamePluginUtils.getObbSha(context, packageName, info.filePath);
                            if (TextUtils.isEmpty(sha)) {
                                sha = FileUtil.computeObbSha(context, info.filePath, packageName, Arrays.toString(info.hash));
                            }
                            if (!TextUtils.isEmpty(sha) && !TextUtils.equals(sha, Arrays.toString(info.hash))) {
                                Log.e(TAG, "isUpdateObb: main" + versionCode + "\t" + Arrays.toString(info.hash));
                                CheckObbVersionUpdateResult.setUpdateType(result);
                                return true;
                            }
                        } else if (fileFromAssistant == null || !fileFromAssistant.checked || fileFromAssistant.fileLength != info.size) {
                            Log.e(TAG, "isUpdateObb:yalp not exists main" + versionCode);
                            CheckObbVersionUpdateResult.setHiatusType(result);
                            return true;
                        }
                    } else {
                        LogUtil.d(TAG, "isUpdateObb mainobb is null content: " + jsonObject.toString());
                    }
                    // The patch part is reached only if the main check did not already return.
                    if (patchObb != null) {
                        ObbInfo info = yAppInfo.patchObbInfo;
                        File file = new File(info.filePath);
                        GamePluginUtils.FileCacheEntry fileFromAssistant = null;
                        if (!file.exists()) {
                            fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
                            LogUtil.d(TAG, "isUpdateObb:yalp patch not exists master main fileInfo = " + fileFromAssistant);
                        }
                        if (file.exists() && info.hash != null) {
                            String sha = GamePluginUtils.getObbSha(context, packageName, info.filePath);
                            if (TextUtils.isEmpty(sha)) {
                                sha = FileUtil.computeObbSha(context, info.filePath, packageName, Arrays.toString(info.hash));
                            }
                            if (!TextUtils.isEmpty(sha) && !TextUtils.equals(sha, Arrays.toString(info.hash))) {
                                Log.e(TAG, "isUpdateObb: patch" + versionCode + "\t" + Arrays.toString(info.hash));
                                CheckObbVersionUpdateResult.setUpdateType(result);
                                return true;
                            }
                        } else if (fileFromAssistant == null || !fileFromAssistant.checked || fileFromAssistant.fileLength != info.size) {
                            Log.e(TAG, "isUpdateObb:not exists patch " + versionCode);
                            CheckObbVersionUpdateResult.setHiatusType(result);
                            return true;
                        }
                    } else {
                        LogUtil.d(TAG, "isUpdateObb patchobb is null content: " + jsonObject.toString());
                    }
                } else {
                    LogUtil.d(TAG, "isUpdateObb yapp is null content: " + jsonObject.toString());
                }
            } else {
                DownBean bean = null;
                if (mainObb != null) {
                    // The version passed to buildObbDownBean prefers the part's own positive
                    // obbver. Example: obbver 0 with ver 1200 passes 1200.
                    bean = JsonUtil.buildObbDownBean(mainObb, context, packageName, "main.", mainObb.optInt("obbver") > 0?mainObb.optInt("obbver"):versionCode);
                    File file = new File(bean.filePath);
                    LogUtil.d(TAG, bean + "\t" + file.exists());
                    GamePluginUtils.FileCacheEntry fileFromAssistant = null;
                    if (!file.exists()) {
                        fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
                        LogUtil.d(TAG, "isUpdateObb: not exists master main fileInfo = " + fileFromAssistant);
                    }
                    if (file.exists()) {
                        // The cached MD5 is tried first; computing it is only the fallback.
                        String md5 = GamePluginUtils.getObbMd5(context, packageName, bean.filePath);
                        if (TextUtils.isEmpty(md5)) {
                            md5 = FileUtil.computeObbMd5(context, bean.filePath, packageName, bean.md5);
                        }
                        Log.d(TAG, "isUpdateObb: " + md5 + "\t" + bean.md5);
                        // Stricter than the hash branch: an empty MD5, a different MD5 or a length
                        // other than the expected size each count as an update.
                        if (TextUtils.isEmpty(md5) || !TextUtils.equals(md5, bean.md5) || bean.size != file.length()) {
                            Log.e(TAG, "isUpdateObb: main" + versionCode + "\t" + bean.md5);
                            CheckObbVersionUpdateResult.setUpdateType(result);
                            return true;
                        }
                    } else if (fileFromAssistant == null || !fileFromAssistant.checked || fileFromAssistant.fileLength != bean.size) {
                        Log.e(TAG, "isUpdateObb: obb file not exists path = " + bean.filePath);
                        CheckObbVersionUpdateResult.setHiatusType(result);
                        return true;
                    }
                }
                if (patchObb != null) {
                    bean = JsonUtil.buildObbDownBean(patchObb, context, packageName, "patch.", patchObb.optInt("obbver") > 0?patchObb.optInt("obbver"):versionCode);
                    File file = new File(bean.filePath);
                    GamePluginUtils.FileCacheEntry fileFromAssistant = null;
                    if (!file.exists()) {
                        fileFromAssistant = PlatSdkHelper.getFileFromAssistant(context, file.getAbsolutePath());
                        LogUtil.d(TAG, "isUpdateObb: patch not exists master main fileInfo = " + fileFromAssistant);
                    }
                    if (file.exists()) {
                        String md5 = GamePluginUtils.getObbMd5(context, packageName, bean.filePath);
                        if (TextUtils.isEmpty(md5)) {
                            md5 = FileUtil.computeObbMd5(context, bean.filePath, packageName, bean.md5);
                        }
                        if (TextUtils.isEmpty(md5) || !TextUtils.equals(md5, bean.md5) || bean.size != file.length()) {
                            Log.e(TAG, "isUpdateObb: not exists patch " + versionCode + "\t" + bean.md5);
                            CheckObbVersionUpdateResult.setUpdateType(result);
                            return true;
                        }
                    } else if (fileFromAssistant == null || !fileFromAssistant.checked || fileFromAssistant.fileLength != bean.size) {
                        Log.e(TAG, "isUpdateObb: obb patch file not exists path = " + bean.filePath);
                        CheckObbVersionUpdateResult.setHiatusType(result);
                        return true;
                    }
                }
            }
        } else {//没有data表示不需要更新
            mObbSize = 0;
            CheckObbVersionUpdateResult.setNormalType(result);
            return false;
        }
        // Reached when every checked part matched or was skipped.
        CheckObbVersionUpdateResult.setNormalType(result);
        return false;
    }



    /**
     * 如果返回true代表apk需要更新
     */
    @Deprecated
    public static boolean isApkUpdateNeeded(Context context, String pkg) {
        // Same decision as checkApkUpdate, reduced to a boolean.
        if (RequestBean.updateApkMap != null && RequestBean.updateApkMap.containsKey(pkg)) {
            JSONObject updateDataNoProp = ResponseData.getUpdateNoPropData(context);
            JSONObject noPropApk = null;
            if (updateDataNoProp != null) {
                noPropApk = updateDataNoProp.optJSONObject(pkg);
            }
            JSONObject updateDataIgnore = ResponseData.getUpdateIgnoreData(context);
            JSONObject ignoreApk = null;
            if (updateDataIgnore != null) {
                ignoreApk = updateDataIgnore.optJSONObject(pkg);
            }

            JSONObject jsonObject = RequestBean.updateApkMap.get(pkg);
            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, pkg);
            int ver = 0;

            if (jsonObject != null) {
                ver = jsonObject.optInt("ver");
                int forceUpdate = jsonObject.optInt("forceUpdate");
                LogUtil.d(TAG, "isUpdateApk: " + ver + "\t" + jsonObject.optString("ver") + "\t" + forceUpdate);
                // Forced types answer true before the installed, no-prop and ignore versions are
                // consulted.
                if (isForceUpdateType(forceUpdate)) {
                    return true;
                }
            }
            // Example: installed 100 with server ver 105 gives true unless the no-prop or ignore
            // record holds exactly 105; an ignore ver of 104 does not stop it.
            if (jsonObject != null &&
                    (galtenorAppInfo == null || galtenorAppInfo.getVersionCode() < ver)
                    && (noPropApk == null || noPropApk.optInt("ver") != ver)
                    && (ignoreApk == null || ignoreApk.optInt("ver") != ver)) {
                if(jsonObject!=null){
                    latestApkVersion=ver;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检查apk是否需要更新
     */
    public static CheckApkVersionUpdateResult checkApkUpdate(Context context, String pkg) {
        LogUtil.d(TAG, String.format(TAG + "/checkUpdateApk:thread(%s) pkg(%s)", Thread.currentThread().getName(), pkg));

        // A result left without setUpdateInfo means no update.
        CheckApkVersionUpdateResult result = new CheckApkVersionUpdateResult();
        result.pkg = pkg;
        if (RequestBean.updateApkMap != null && RequestBean.updateApkMap.containsKey(pkg)) {
            JSONObject updateDataNoProp = ResponseData.getUpdateNoPropData(context);
            JSONObject noPropApk = null;
            if (updateDataNoProp != null) {
                noPropApk = updateDataNoProp.optJSONObject(pkg);
            }
            JSONObject updateDataIgnore = ResponseData.getUpdateIgnoreData(context);
            JSONObject ignoreApk = null;
            if (updateDataIgnore != null) {
                ignoreApk = updateDataIgnore.optJSONObject(pkg);
            }

            JSONObject jsonObject = RequestBean.updateApkMap.get(pkg);
            GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, pkg);
            int ver = 0;

            if (jsonObject != null) {
                ver = jsonObject.optInt("ver");
                int forceUpdate = jsonObject.optInt("forceUpdate");
                LogUtil.d(TAG, "isUpdateApk: " + ver + "\t" + jsonObject.optString("ver") + "\t" + forceUpdate);
                // Forced types 1 and 2 win before any version comparison, and type 1 carries the
                // force value rather than a version.
                if (isForceUpdateType(forceUpdate)) {
                    result.setUpdateInfo(1, forceUpdate);
                    return result;
                }
            }
            // A non-forced update needs the server ver to be newer than the installed one, or the
            // app to be unknown, with neither the no-prop nor the ignore record holding that exact
            // ver. Example: installed 210, server 215, no-prop ver 215 gives no update; with no
            // records it gives type 2 with 215.
            if (jsonObject != null &&
                    (galtenorAppInfo == null || galtenorAppInfo.getVersionCode() < ver)
                    && (noPropApk == null || noPropApk.optInt("ver") != ver)
                    && (ignoreApk == null || ignoreApk.optInt("ver") != ver)) {
                if(jsonObject!=null){
                    latestApkVersion=ver;
                }
                result.setUpdateInfo(2, ver);
            }
        }
        return result;
    }

    /**
     * 判断将要升级apk是否已到从native获取的地址
     */
    public static CheckApkVersionUpdateResult checkNativeApkUpdate(Context context, String pkg) {
        LogUtil.d(TAG, " checkNativeApkInfoUpdateApk enter");
        CheckApkVersionUpdateResult result = new CheckApkVersionUpdateResult();
        result.pkg = pkg;
        JSONObject updateDataNoprop = ResponseData.getUpdateNoPropData(context);
        AppRepository appRepository = AppRepository.getInstance(context);
        AppNativeInfo nativeInfo = appRepository.getNativeInfo(pkg);
        // Each failed precondition returns the empty result: no native record, empty path, missing
        // file, or a directory that is empty or cannot be listed.
        if (nativeInfo == null) {
            LogUtil.d(TAG, " checkNativeApkInfoUpdateApk 1 pkg" + pkg);
            return result;
        }
        String file_path = nativeInfo.file_path;
        LogUtil.d(TAG, " checkNativeApkInfoUpdateApk file_path:" + nativeInfo.file_path);
        if (StringUtils.isEmpty(file_path)) {
            return result;
        }
        File nativeFile = new File(file_path);
        // For a directory, every listed entry must still exist.
        if (nativeFile.isDirectory()) {
            File[] files = nativeFile.listFiles();
            if (files != null && files.length > 0) {
                boolean exist = true;
                for (File f : files) {
                    if (!f.exists()) {
                        exist = false;
                        break;
                    }
                }
                if (!exist) {
                    LogUtil.d(TAG, " checkNativeApkInfoUpdateApk 2 pkg" + pkg);
                    return result;
                }
            } else {
                return result;
            }
        } else if (!nativeFile.exists()) {
            LogUtil.d(TAG, " checkNativeApkInfoUpdateApk 3 pkg" + pkg);
            return result;
        }

        JSONObject noPropApk = null;
        noPropApk = updateDataNoprop.optJSONObject(pkg);
        // A no-prop record whose ver equals the native version code stops the update.
        if ((noPropApk != null) && (noPropApk.optInt("ver") == nativeInfo.version_code)) {
            LogUtil.d(TAG, " checkNativeApkInfoUpdateApk 4 pkg:" + pkg);
            return result;
        }

        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        if (galtenorAppInfo != null) {
            int vc = galtenorAppInfo.getVersionCode();
            // Only a native build newer than the installed app is offered, and the result then
            // also carries the native file path; an app missing from the repository gets no
            // update.
            if (vc < nativeInfo.version_code) {
                LogUtil.d(TAG, " checkNativeApkInfoUpdateApk vc:" + vc + "vc_native:" + nativeInfo.version_code);
                LogUtil.d(TAG, " checkNativeApkInfoUpdateApk 5 pkg:" + pkg);
                result.setUpdateInfo(2, nativeInfo.version_code);
                result.file_path = nativeInfo.file_path;
            }
        }

        return result;
    }


    /**
     * 强制刷新更新数据
     */
    public static void forceRefresh(Context context) {
        // Same as refreshUpdateData with the broadcast enabled.
        refreshUpdateData(context, true);
    }

    /**
     * 刷新更新数据
     */
    public static void refreshUpdateData(Context context, boolean need) {
        needBroadcast = need;
            FileUtil.prepareForPackage(context,context.getPackageName());
            // Resetting queryCount and the broadcast flag starts a new cycle. With the calls in
            // this order, the second checkAllObbUpdates call is the one that scans.
            queryCount = 0;
            obbBroadcastSent = false;
            queryUpdateData(context, true);
            loadUpdateInfo(context);
    }

    public static void queryUpdateData(Context context, boolean onStartUpdate) {
        // Without onStartUpdate, the pull happens only when ResponseData reports that a pull is
        // due.
        if (!onStartUpdate && !ResponseData.isNeedPullUpdateInfo(context)) {
            Log.d("DataManager", "queryData: no queryUpdateData time");
            return;
        }
        Log.d("DataManager", "run: queryUpdateData ");
        if (GameUtil.getIntance().isNetworkConnected(context)) {
            String s = RequestBean.requestUpdateData(context);
            //set update pull time
            try {
                // The pull time is saved before parsing, so an empty or unparseable response still
                // counts as a pull for the interval.
                ResponseData.saveUpdateInfoPullTime(context, System.currentTimeMillis());
                if (!TextUtils.isEmpty(s)) {
                    // A JSONException skips the refresh_updatedata broadcast but not the game
                    // attribute update below.
                    ResponseData.saveUpdateData(context, new JSONArray(s));
                    if (AppConfig.isYalpEnabled(context)) {
                        RequestBean.saveDownLoadGP(context, new JSONArray(s));
                    }
                }
                context.sendBroadcast(new Intent(context.getPackageName() + "refresh_updatedata"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameAttributesHelper.getInstance().updateGameAttributes(context, InitialData.getInstance(context).getAppInfos());
        }
        // Runs even when offline, which still increments queryCount.
        checkAllObbUpdates(context);
    }

    public static void queryUpdateDataForApps(Context context, boolean onStartUpdate, List<GaltenorAppInfo> galtenorAppInfos) {

        // Same flow as queryUpdateData, except that game attributes are updated for the given apps
        // instead of all known apps.
        if (!onStartUpdate && !ResponseData.isNeedPullUpdateInfo(context)) {
            Log.d("DataManager", "queryData: no queryUpdateData time");
            return;
        }
        if (GameUtil.getIntance().isNetworkConnected(context)) {
            String s = RequestBean.requestUpdateData(context);
            //set update pull time
            try {
                ResponseData.saveUpdateInfoPullTime(context, System.currentTimeMillis());
                if (!TextUtils.isEmpty(s)) {
                    ResponseData.saveUpdateData(context, new JSONArray(s));
                    if (AppConfig.isYalpEnabled(context)) {
                        RequestBean.saveDownLoadGP(context, new JSONArray(s));
                    }
                }
                context.sendBroadcast(new Intent(context.getPackageName() + "refresh_updatedata"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameAttributesHelper.getInstance().updateGameAttributes(context, galtenorAppInfos);
        }
        checkAllObbUpdates(context);
    }

    /**
     * 添加通过yalp检测到的obb更新信息
     * @param appId 游戏的appId
     */
    public static void addYalpObbInfo(Context context, int appId) {
        Log.d("DataManager", "addYalpObbInfo: update obb appId:" + appId);
        Map<String, JSONObject> map = RequestBean.addUpdateDataObbByYalp(context, appId);
        // The returned map replaces the current one only when it has entries; an empty answer
        // keeps the old map.
        if (map.size() > 0) {
            Log.d("DataManager", "addYalpObbInfo: update obb appId:" + appId + " add map");
            yalpObbInfo = map;
        }
    }

    public static void deleteYalpObbInfo(Context context, String pkg) {
        Log.d("DataManager", "deleteYalpObbInfo: update obb pkg:" + pkg);
        // Replaced by whatever the request layer returns, unlike in addYalpObbInfo.
        yalpObbInfo = RequestBean.deleteUpdateDataObbByYalp(context, pkg);
    }

    /**
     * 判断游戏更新是否被屏蔽，在有些情况下不需要更新游戏
     */
    public static boolean isUpdateBlocked(String pkg) {
        // Blocked only when checks are off and the package is not in the special list.
        return !checkEnabled && !specialPackages.contains(pkg);
    }

    /**
     * 判断是否为强制更新
     */
    public static boolean isForceUpdateType(int forceUpdate) {
        // Value 2 satisfies both this and isSoftUpdateType.
        return forceUpdate == 1 || forceUpdate == 2;
    }

    /**
     * 判断是否为软更新
     */
    public static boolean isSoftUpdateType(int forceUpdate) {
        // 0, which optInt yields for a missing forceUpdate, is neither soft nor forced.
        return forceUpdate == 2;
    }
}

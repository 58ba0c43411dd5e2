/*
 * Tracks installed, launchable apps that have a newer build, drives their update downloads and
 * keeps a per-version ignore list. refreshAppList scans installed packages, stores which of them
 * GSUtil allows to be offered, then fetches update data and keeps in appInfoMap only packages with
 * a higher server version. queryApps and getVisibleApps copy that map, overlay download state from
 * DownloadDatabase, DownManager and files on disk, then return either the apps not ignored or the
 * ignored ones, limited to the allowed set. Everything persisted goes to one private
 * SharedPreferences file, and the arch support cache is shared with a background rebuild under
 * refreshLock.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAppRepository {
    private Context context;
    /**
     * One private preferences file holds every persisted value here: the ignored map, the
     * download-allowed set, the support cache, the app count and the saved lists.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Stays null when the external cache dir is unavailable; scanInstalledApps builds each app's
     * local APK path from it.
     */
    private String externalCacheDir;
    /**
     * 正在刷新，没有完成
     */
    private volatile boolean refreshing = false;
    /**
     * Guards supportCache so scanInstalledApps never reads or fills it while refreshSupportCache
     * is clearing and rebuilding it.
     */
    private final Object refreshLock = new Object();
    /**
     * Package name to the value from PlatSdkHelper.getApkArchType; seeded from preferences in the
     * constructor and sent to the server as cpu by fetchUpdateInfo.
     */
    private Map<String, Integer> supportCache;
    /**
     * Packages that currently have an update, keyed by package name; replaced wholesale by
     * refreshAppList and read by queryApps and getVisibleApps.
     */
    private Map<String, LocalAppInfo> appInfoMap = new HashMap<>();

    /**
     * Volatile so the double-checked null test in getInstance sees a fully built object.
     */
    private static volatile LocalAppRepository instance;


    private LocalAppRepository(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("name_app_list_needed_update", Context.MODE_PRIVATE);
        gson = new Gson();
        if (context.getExternalCacheDir() != null) {
            externalCacheDir = context.getExternalCacheDir().getAbsolutePath();
        }
        // Loaded last because loadSupportCache reads through prefs and gson, which must already be
        // set.
        supportCache = loadSupportCache();
    }

    /**
     * The first caller's context is reduced to the application context, so the singleton never
     * holds an Activity; contexts from later callers are ignored.
     */
    public static LocalAppRepository getInstance(Context context) {

        if (instance == null) {
            synchronized (LocalAppRepository.class) {
                if (instance == null) {
                    instance = new LocalAppRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Blocks on the package scan and both GSUtil calls on the calling thread;
     * LocalUpdatePresenter2 reaches it through queryApps(true) on its worker handler.
     */
    public void refreshAppList() {
        List<LocalAppInfo> appInfos = scanInstalledApps(context);
        // The download-allowed set must be stored before any list is read, since
        // filterDownAvailable drops every app not in it.
        saveDownloadAvailable(appInfos);
        List<LocalAppInfo> localAppInfos = fetchUpdateInfo(toPackageMap(appInfos));
        // The map is cleared only once the new data is ready, so apps that no longer have an
        // update drop out.
        appInfoMap.clear();
        for (LocalAppInfo localAppInfo : localAppInfos) {
            appInfoMap.put(localAppInfo.packageName, localAppInfo);
        }
    }

    public List<LocalAppInfo> getAppList() {
        return queryApps(true);
    }

    /**
     * Stores the packages the white-list check allows; the set is written even when empty, so an
     * empty scan or an unparseable reply leaves no app visible.
     */
    private void saveDownloadAvailable(List<LocalAppInfo> appInfos) {
        Set<String> pkgSet = new HashSet<>();
        if (appInfos != null && appInfos.size() > 0) {
            // Request body: one {pkgname, vc} object per scanned app, vc being the installed
            // versionCode.
            JSONArray appFrom = new JSONArray();
            for (LocalAppInfo info : appInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("pkgname", info.packageName);
                    object.put("vc", info.versionCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                appFrom.put(object);
            }
            String suc = GSUtil.checkAppWhiteList(context, appFrom);
            try {
                JSONObject jsonObject = new JSONObject(suc);
                JSONArray array = jsonObject.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        LogUtil2.debug("LocalAppRepository", "checkAppFrom: " + object);
                        if (object != null) {
                            String pkg = object.optString("pkg");
                            int apkfrom = object.optInt("apkfrom");
                            int is_white = object.optInt("is_white");
                            int isshowload = object.optInt("isshowload");
                            // apkfrom 2 admits the package outright; any other value needs
                            // is_white 1 and isshowload 0, so is_white 1 with isshowload 1 is left
                            // out.
                            if (apkfrom == 2) {
                                pkgSet.add(pkg);
                            } else {
                                if (is_white == 1 && isshowload == 0) {
                                    pkgSet.add(pkg);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure keeps whatever packages were added before it, and that partial
                // set is still written below.
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("CACHE_KEY_DOWN_AVAILABLE", pkgSet);
        edit.apply();
    }

    /**
     * fullScan rebuilds appInfoMap first and starts a support-cache rebuild on the IO pool without
     * waiting for it; false only re-decorates the current map.
     */
    public List<LocalAppInfo> queryApps(boolean fullScan) {
        if (fullScan) {
            refreshAppList();
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    refreshSupportCache();

                }
            });
        }
        // Works on a copy of the map's values, but the LocalAppInfo objects are shared, so the
        // status and progress set below also stay in appInfoMap.
        List<LocalAppInfo> visibleApps = new ArrayList<LocalAppInfo>(appInfoMap.values());
        // Order matters: each later step overwrites downloadStatus, so a verified file (1) beats a
        // stored record, and DownManager state 4 beats both.
        visibleApps = applyDownloadProgress(visibleApps, false);
        visibleApps = markDownloaded(visibleApps, false);
        visibleApps = applyPausedProgress(visibleApps, false);
        // Ignore filtering comes before the allowed-set filter; the count saved below is the size
        // after both.
        visibleApps = excludeIgnored(visibleApps);
        visibleApps = filterDownAvailable(visibleApps);
        saveAppCount(visibleApps.size());
        return visibleApps;
    }

    /**
     * Also drops the package from appInfoMap, so it leaves both lists until the next
     * refreshAppList; the ignored map is written back only if it held the package.
     */
    public void unignorePackage(final String packageName) {
        if (appInfoMap != null) {
            appInfoMap.remove(packageName);
        }
        Map<String, LocalAppInfo> ignoredMap = loadIgnoredApps();
        LocalAppInfo remove = ignoredMap.remove(packageName);
        if (remove != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("key_app_list_ignored", gson.toJson(ignoredMap));
            edit.apply();
        }
    }

    /**
     * Returns only apps ignored at their current versionCode; with no ignored entries the result
     * is an empty list, not the input.
     */
    private List<LocalAppInfo> keepIgnored(List<LocalAppInfo> input) {
        List<LocalAppInfo> result = new ArrayList<>();
        Map<String, LocalAppInfo> ignoredMap = loadIgnoredApps();
        if (ignoredMap.size() > 0) {
            for (LocalAppInfo info : input) {
                String pkg = info.packageName;
                LocalAppInfo ignored = ignoredMap.get(pkg);
                if (ignored != null && ignored.versionCode == info.versionCode) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    private List<LocalAppInfo> filterDownAvailable(List<LocalAppInfo> input) {
        // A missing key and an empty set both yield an empty result, hiding every app.
        Set<String> downSet = prefs.getStringSet("CACHE_KEY_DOWN_AVAILABLE", new HashSet<String>());
        if (downSet == null || downSet.size() <= 0) {
            return new ArrayList<>();
        }
        List<LocalAppInfo> result = new ArrayList<>();
        for (LocalAppInfo info : input) {
            if (downSet.contains(info.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * An ignore lapses when the installed version changes: ignored at versionCode 10, the app
     * shows again once it reports 11. With no ignored entries the input list is returned as is.
     */
    private List<LocalAppInfo> excludeIgnored(List<LocalAppInfo> input) {
        Map<String, LocalAppInfo> ignoredMap = loadIgnoredApps();
        if (ignoredMap.size() > 0) {
            List<LocalAppInfo> result = new ArrayList<>();
            for (LocalAppInfo info : input) {
                String pkg = info.packageName;
                LocalAppInfo ignored = ignoredMap.get(pkg);
                if (ignored == null || ignored.versionCode != info.versionCode) {
                    result.add(info);
                }
            }
            return result;
        }
        return input;
    }

    /**
     * Only apps DownManager reports in state 4 are touched; their bean comes from DownManager's
     * live map and progress is recomputed as in applyDownloadProgress.
     */
    private List<LocalAppInfo> applyPausedProgress(List<LocalAppInfo> apps, boolean ignored) {
        for (LocalAppInfo info : apps) {
            if (DownManager.getInstance(context).getDownloadState(info.downloadId) == 4) {
                info.downloadStatus = 4;
                info.downBean = DownManager.getInstance(context).getDownloadBeanMap().get(info.downloadId);
                if (info.downBean != null) {
                    int threadNum = info.downBean.threadNum;
                    long totalCurLength = info.downBean.startPos[0];
                    // Sums bytes done per thread: thread 0 from its current start, each later
                    // thread from the end of the previous range. Two threads over 1000 bytes with
                    // startPos {200, 700} and endPos {499, 999}: 200 + (700 - 499 - 1) = 400, so
                    // progress is 40.
                    for (int i = 1; i < threadNum; i++) {
                        totalCurLength += info.downBean.startPos[i] - info.downBean.endPos[i - 1] - 1;
                    }
                    // Integer percent of appSize, which fetchUpdateInfo filled from the server
                    // length field.
                    info.downloadProgress = (int)(totalCurLength * 1.f / info.appSize * 100);
                }
            }
        }
        return apps;
    }

    /**
     * First restores any saved record from DownloadDatabase, setting state 4 and progress from it;
     * then, if DownManager reports state 2 for the same id, the live bean and its progress replace
     * the restored ones.
     */
    private List<LocalAppInfo> applyDownloadProgress(List<LocalAppInfo> apps, boolean ignored) {
        for(LocalAppInfo info : apps){
            String json = DownloadDatabase.getInstance(context).query(info.downloadId);
            String name = info.downloadId;
            if(!TextUtils.isEmpty(json)){
                info.downloadStatus = 4;
                info.downBean = new DownBean();
                info.downBean.packageName = name;
                // The restored bean stays on info, and prepareDownBean reuses it, so downloadApp
                // starts from the saved positions rather than a fresh bean.
                JsonUtil.restoreDownBean(json, info.downBean);
                int progress = 0;
                if (info.downBean != null) {
                    int threadNum = info.downBean.threadNum;
                    long totalCurLength;
                    // A record without positions counts as 0 bytes done.
                    if (info.downBean.startPos == null) {
                        totalCurLength = 0;
                    } else {
                        totalCurLength = info.downBean.startPos[0];
                    }
                    // Same per-thread sum as in applyPausedProgress.
                    for (int i = 1; i < threadNum; i++) {
                        totalCurLength += info.downBean.startPos[i] - info.downBean.endPos[i - 1] - 1;
                    }
                    progress = (int)(totalCurLength * 1.f / info.appSize * 100);
                }
                info.downloadProgress = progress;
            }
            if (DownManager.getInstance(context).getDownloadState(name) == 2) {
                info.downloadStatus = 2;
                info.downBean = DownManager.getInstance(context).getDownloadBeanMap().get(name);
                if (info.downBean != null) {
                    int threadNum = info.downBean.threadNum;
                    long totalCurLength = info.downBean.startPos[0];
                    for (int i = 1; i < threadNum; i++) {
                        totalCurLength += info.downBean.startPos[i] - info.downBean.endPos[i - 1] - 1;
                    }
                    info.downloadProgress = (int)(totalCurLength * 1.f / info.appSize * 100);
                }
            }
        }
        return apps;
    }

    /**
     * State 1 is set only when the file at downloadDir exists and its MD5 equals the server md5
     * from fetchUpdateInfo; a partial or stale file keeps the earlier state.
     */
    private List<LocalAppInfo> markDownloaded(List<LocalAppInfo> apps, boolean ignored) {
        for(LocalAppInfo info : apps){
            if(new File(info.downloadDir).exists()){
                String md5 = FileUtil.getFileMd5(info.downloadDir);
                if(md5 != null && md5.equals(info.md5)){
                    info.downloadStatus = 1;
                }
            }
        }
        return apps;
    }

    /**
     * A later entry with the same package name replaces an earlier one; null input gives an empty
     * map.
     */
    private Map<String, LocalAppInfo> toPackageMap(List<LocalAppInfo> input) {
        Map<String, LocalAppInfo> map = new HashMap<String, LocalAppInfo>();
        if (input != null) {
            for (LocalAppInfo info : input) {
                map.put(info.packageName, info);
            }
        }
        return map;
    }

    /**
     * Fills the scanned LocalAppInfo objects in place with server data and returns only those that
     * have a newer build.
     */
    private List<LocalAppInfo> fetchUpdateInfo(Map<String, LocalAppInfo> appMap) {
        List<LocalAppInfo> localAppInfos = new ArrayList<>();
        int idx = 0;
        StringBuilder appsBuilder = new StringBuilder();
        JSONArray appFrom = new JSONArray();
        for(LocalAppInfo info : appMap.values()){
            // Package names are joined with "||", so two apps a and b give "a||b"; the JSON array
            // carries the same apps with version and cpu.
            appsBuilder.append((idx > 0) ? "||" : "").append(info.packageName);
            JSONObject object = new JSONObject();
            try {
                object.put("pkg", info.packageName);
                object.put("ver", info.versionCode);
                // A cpu value of -1 is sent as 0.
                object.put("cpu", info.cpuSupport == -1 ? 0 : info.cpuSupport);
                object.put("local", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appFrom.put(object);
            idx++;
        }
        String apps = appsBuilder.toString();
        // No scanned apps: skip the request and return an empty list.
        if (TextUtils.isEmpty(apps)) {
            return localAppInfos;
        }
        String getSuccess = GSUtil.fetchTouristPlayAppInfoDownload(
                context, apps, appFrom, true, new AppDownLoadInfoBean(), false);
        if (getSuccess == null) {
            return localAppInfos;
        }
        try {
            JSONObject result = new JSONObject(getSuccess);
            JSONArray pakages = result.getJSONArray("pkgs");
            for(int i = 0; i < pakages.length(); i++){
                JSONObject dlInfo = pakages.getJSONObject(i);
                String pkg = dlInfo.optString("pkg");
                String md5 = dlInfo.optString("md5");
                String url = dlInfo.optString("url");
                String ver = dlInfo.optString("ver");
                String vn = dlInfo.optString("vn");
                String length = dlInfo.optString("length");
                LocalAppInfo info = appMap.get(pkg);
                // Kept only when the server version is above a positive installed one and a URL is
                // given: installed 5 with server "7" is kept, server "5" is dropped. A bad number
                // or a package not in appMap throws, which ends the loop and keeps the entries
                // added so far.
                if (Integer.valueOf(ver) > info.versionCode && info.versionCode > 0 && !TextUtils.isEmpty(url)) {
                    info.md5 = md5;
                    info.url = url;
                    info.versionName = vn;
                    info.appSize = Long.valueOf(length);
                    localAppInfos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error("LocalAppRepository", e.toString());
        }
        return localAppInfos;
    }

    /**
     * Lists installed packages through NativeAppRepository and keeps those that are not system
     * apps, have a launch intent resolving to an activity, and are unrelated by name to this app.
     */
    private List<LocalAppInfo> scanInstalledApps(Context context) {
        List<LocalAppInfo> installedApps = new ArrayList<LocalAppInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = null;
        try {
            packages = NativeAppRepository.getInstance(this.context.getApplicationContext()).getLocalInstalledPackages(this.context.getApplicationContext(), true);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionHint(e);
            // A SecurityException also shows a permission toast; any failure returns an empty
            // list.
            return installedApps;
        }
        String pkgName = context.getPackageName();
        for (PackageInfo pi : packages) {
            boolean isSystem = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
            if(isSystem){
                continue;
            }
            Intent intent = pm.getLaunchIntentForPackage(pi.packageName);
            if(intent == null){
                continue;
            }
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if(resolveInfo == null || resolveInfo.activityInfo == null){
                continue;
            }
            String pkg = pi.packageName;
            // Substring test both ways: with this app as a.b, both a.b.x and a are skipped.
            if(pkgName.contains(pkg) || pkg.contains(pkgName)){
                continue;
            }
            final ApplicationInfo applicationInfo = pi.applicationInfo;
            Integer support;
            // Only missing entries are computed, under the same lock refreshSupportCache holds
            // while rebuilding.
            synchronized (refreshLock) {
                support = supportCache.get(pkg);
                if (support == null) {
                    support = PlatSdkHelper.getApkArchType(context, applicationInfo.sourceDir);
                    supportCache.put(pkg, support);
                }
            }
            String iconPath = PathUtil.getIconPath(context, pkg);
            installedApps.add(new LocalAppInfo(
                    pm.getApplicationLabel(applicationInfo).toString(),
                    pkg,
                    pi.versionCode,
                    iconPath,
                    support,
                    externalCacheDir + "/" + pi.packageName + ".local.apk"));
            // The icon path goes into the entry before the file exists; the icon is saved only
            // when missing.
            if(!new File(iconPath).exists()){
                AddGameUtil.saveAppIcon(context, pm, applicationInfo, iconPath);
            }
        }
        return installedApps;
    }

    /**
     * An existing bean, restored or live, is reused so its positions carry over; otherwise a new
     * single-thread bean covers the whole file, e.g. size 1000 gives range 0 to 999, and is stored
     * on appInfo for later calls.
     */
    public DownBean prepareDownBean(LocalAppInfo appInfo) {
        DownBean bean = appInfo.downBean;
        if(bean == null){
            bean = new DownBean();
            bean.downloadUrl = appInfo.url;
            bean.appName = appInfo.appName;
            bean.name = appInfo.downloadId;
            bean.packageName = appInfo.downloadId;
            bean.type = 6;
            bean.filePath = getApkPath(bean.packageName);
            bean.size = appInfo.appSize;
            bean.md5 = appInfo.md5;
            bean.threadNum = 1;
            bean.startPos = new long[]{0};
            bean.endPos = new long[]{bean.size - 1};
            appInfo.downBean = bean;
        }
        return bean;
    }

    /**
     * Download target is "<package>.apk" in the external cache, or in the internal cache when
     * shared storage is unavailable.
     */
    public String getApkPath(String packageName){
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getAbsolutePath() + "/" + packageName + ".apk";
    }

    /**
     * Returns false both when the file is missing and when deletion fails.
     */
    public boolean deleteApkFile(String apkPath) {
        File apk = new File(apkPath);
        if(apk.exists()){
            return apk.delete();
        }
        return false;
    }

    /**
     * 下载应用
     */
    public void downloadApp(LocalAppInfo info) {
        // Picks up any bean the list-building steps attached, so saved progress carries over only
        // if queryApps or getVisibleApps ran on this entry first.
        DownBean downBean = prepareDownBean(info);
        Log.e("LocalAppRepository","downloadApp CHECK_DOWNLOAD  downLoad08");
        DownManager.getInstance(context).startDownload(downBean);
    }
    public void cancelDownload(String downloadId) {
        //根据下载beanId停止下载
        DownManager.getInstance(context).pauseDownload(downloadId, 0);
    }

    public void pauseDownload(DownBean upBean) {
        DownManager.getInstance(context).installApk(upBean);
    }


    /**
     * queryApps stores the size of its final list here on every call.
     */
    public void saveAppCount(int count) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("key_app_list_count", count);
        edit.apply();
    }

    /**
     * hide picks a separate key for the ignored list, so both lists are kept; each call replaces
     * the stored JSON for its key.
     */
    public void saveDownloadingApps(List<LocalAppInfo> filterDownloading, boolean hide) {
        String json = gson.toJson(filterDownloading);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(hide ? "CACHE_KEY_APP_DOWNLOADING_IGNORED" : "key_app_list_downloading",
                json);
        edit.apply();
    }

    /**
     * Same key split by hide as saveDownloadingApps.
     */
    public void saveDownloadedApps(List<LocalAppInfo> downloadedApps, boolean hide) {
        String json = gson.toJson(downloadedApps);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(hide ? "CACHE_KEY_APP_DOWNLOADED_IGNORED" : "key_app_list_downloaded", json);
        edit.apply();
    }

    public void savePausedApps(List<LocalAppInfo> pausedApps, boolean hide) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(hide ? "CACHE_KEY_APP_PAUSED_IGNORED" : "key_app_list_paused", gson.toJson(pausedApps));
        edit.apply();
    }

    public void clearBitmapCache() {
        AppUpdateChecker.queryUpdateData(context, true);
    }

    /**
     * Rebuilds supportCache from installed packages and stores it as JSON under key_app_support,
     * which loadSupportCache reads when the singleton is created.
     */
    public void refreshSupportCache() {
        LogUtil2.debug("LocalAppRepository", String.format("LocalAppRepository/refreshSupportCache:thread(%s)", Thread.currentThread().getName()));
        // A call made while a rebuild runs returns at once instead of waiting on the lock.
        if (refreshing) {
            return;
        }
        synchronized (refreshLock) {
            refreshing = true;
            // Cleared before listing, so if listing fails the in-memory cache stays empty while
            // the stored copy is untouched.
            supportCache.clear();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;
            try {
                packages = NativeAppRepository.getInstance(context.getApplicationContext()).getLocalInstalledPackages(context.getApplicationContext(), true);
            } catch (Exception e) {
                e.printStackTrace();
                showPermissionHint(e);
                refreshing = false;
                return;
            }
            String pkgName = context.getPackageName();
            for (PackageInfo pi : packages) {
                boolean isSystem = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
                // Unlike scanInstalledApps, launchability is not checked, so apps without a
                // launcher also get an entry.
                if (isSystem || !GSUtil.isPackageInstalled(context, pi.packageName)) {
                    continue;
                }
                String pkg = pi.packageName;
                if (pkgName.contains(pkg) || pkg.contains(pkgName)) {
                    continue;
                }
                final ApplicationInfo applicationInfo = pi.applicationInfo;
                int support;
                // An empty sourceDir is recorded as 0 instead of probing an APK.
                if (!TextUtils.isEmpty(applicationInfo.sourceDir)) {
                    support = PlatSdkHelper.getApkArchType(context, applicationInfo.sourceDir);
                } else {
                    support = 0;
                }
                supportCache.put(pkg, support);
            }
            String supportCacheString = gson.toJson(supportCache);
            //将数据暂时存放在SharedPreferences中
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("key_app_support", supportCacheString);
            edit.apply();
            refreshing = false;
        }
    }

    private void showPermissionHint(Exception e) {
        if (e instanceof SecurityException) {
            ToastUtil.show(context, context.getString(R.string.need_getInstalledPackages_permission), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns a ConcurrentHashMap copy of the stored map; with nothing stored it returns an empty
     * HashMap, and a parse error is logged and gives an empty ConcurrentHashMap.
     */
    private Map<String, Integer> loadSupportCache() {
        Map<String, Integer> result = new HashMap<>();
        String supportCacheString = prefs.getString("key_app_support", "");
        if ("".equals(supportCacheString)) {
            return result;
        }
        try {
            result = gson.fromJson(supportCacheString, new TypeToken<Map<String, Integer>>() {
            }.getType());
        } catch (Exception ex) {
            LogUtil2.error("LocalAppRepository", "LocalAppRepository/getSupportCache:" + ex.toString());
        }
        return new ConcurrentHashMap<>(result);
    }

    /**
     * Ignored-app counterpart of queryApps: no refresh and no count saved, and keepIgnored
     * replaces excludeIgnored, giving apps ignored at their current version that are still
     * download-allowed.
     */
    public List<LocalAppInfo> getVisibleApps() {
        List<LocalAppInfo> visibleApps = new ArrayList<LocalAppInfo>(appInfoMap.values());
        visibleApps = applyDownloadProgress(visibleApps, true);
        visibleApps = markDownloaded(visibleApps, true);
        visibleApps = applyPausedProgress(visibleApps, true);
        visibleApps = keepIgnored(visibleApps);
        visibleApps = filterDownAvailable(visibleApps);
        return visibleApps;
    }

    /**
     * Stores the whole entry, including the current versionCode that excludeIgnored and
     * keepIgnored compare against; ignoring the same package again replaces the earlier entry.
     */
    public void ignoreApp(LocalAppInfo info) {
        Map<String, LocalAppInfo> ignored = loadIgnoredApps();
        ignored.put(info.packageName, info);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_app_list_ignored", gson.toJson(ignored));
        edit.apply();
    }

    /**
     * Reads once and writes once for the whole batch.
     */
    public void ignoreApps(List<LocalAppInfo> apps) {
        Map<String, LocalAppInfo> ignored = loadIgnoredApps();
        for (LocalAppInfo app : apps) {
            ignored.put(app.packageName, app);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_app_list_ignored", gson.toJson(ignored));
        edit.apply();
    }

    /**
     * Unlike unignorePackage, appInfoMap is left alone; preferences are written only if at least
     * one package was removed.
     */
    public void unignoreApps(List<LocalAppInfo> started) {
        Map<String, LocalAppInfo> ignored = loadIgnoredApps();
        boolean removed = false;
        for (LocalAppInfo app : started) {
            if (ignored.remove(app.packageName) != null) {
                removed = true;
            }
        }
        if (removed) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("key_app_list_ignored", gson.toJson(ignored));
            edit.apply();
        }
    }

    /**
     * Stored JSON that fails to parse is wiped and an empty map returned.
     */
    private Map<String, LocalAppInfo> loadIgnoredApps() {
        String ignoredString = prefs.getString("key_app_list_ignored", "");
        Map<String, LocalAppInfo> ignored = new HashMap<>();
        if (!"".equals(ignoredString)) {
            try {
                ignored = gson.fromJson(ignoredString, new TypeToken<Map<String, LocalAppInfo>>() {
                }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
                clearIgnoredApps();
            }
        }
        return ignored;
    }

    private void clearIgnoredApps() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_app_list_ignored", "");
        edit.apply();
    }
}

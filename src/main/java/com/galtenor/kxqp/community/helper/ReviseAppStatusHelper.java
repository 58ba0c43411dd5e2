/*
 * Reconciles stored download and install state of apps with what the server response and the
 * device report. reviseDownloadInfo maps the response's "pkgs" entries to repository apps and
 * keeps the unfinished, partly downloaded type-7 apps that have no download-database record. For
 * those it builds DownBeans, prepares them and saves each one. updateAppInfoIfNeed refreshes a
 * type-5 app at status 8 whose path passes neither PlatSdkHelper check, then writes it back on the
 * io pool. reviseOnRequestUpdate runs its steps in order: parse the reported package names,
 * collect eligible visible apps, drop reported packages, drop packages with download records, then
 * promote apps whose file matches the expected size and insert them.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.DownloadHelper;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DownloadBeanUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Dec : 修正应用状态辅助类
 *
 */
public class ReviseAppStatusHelper {
    private static final String TAG = "ReviseAppStatusHelper";

    /**
     * gameType is held as a string, so the type codes are kept in string form; calling equals on
     * the constant also tolerates a null gameType.
     */
    private static final String GAME_TYPE_1 = String.valueOf(1);
    private static final String GAME_TYPE_5 = String.valueOf(5);
    private static final String GAME_TYPE_7 = String.valueOf(7);

    /**
     * 为已有下载进度的游客游戏 恢复DownBean
     *
     * @param context      上下文
     * @param responseData 接口返回的update data
     */
    public static void reviseDownloadInfo(Context context, String responseData) {
        // parseUpdateApps can yield null as well as an empty list, and this guard is what stops
        // both before the loop.
        List<GaltenorAppInfo> updateApps = parseUpdateApps(context, responseData);
        if (ListUtil.isEmpty(updateApps)) {
            Log.d(TAG, "reviseDownloadInfoIfNeed updateApps is empty.");
            return;
        }

        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context);
        List<GaltenorAppInfo> reviseApps = new ArrayList<>();
        for (GaltenorAppInfo info : updateApps) {
            if (info == null) {
                continue;
            }

            if (!info.isDownloadUnfinished()) {
                continue;
            }

            if (info.downloadProress <= 0) { //未开始下载的应用忽略
                continue;
            }

            //仅筛选游客游戏
            if (!GAME_TYPE_7.equals(info.gameType)) {
                continue;
            }

            //已有下载记录的忽略
            if (!StringUtils.isEmpty(downloadDatabase.query(info.appPackageName))) {
                continue;
            }

            reviseApps.add(info);
        }

        if (ListUtil.isEmpty(reviseApps)) {
            Log.d(TAG, "reviseDownloadInfoIfNeed reviseApps is empty.");
            return;
        }

        List<DownBean> reviseBeans = toDownBeans(context, reviseApps);

        // The beans are prepared before they are saved, so any changes prepareTouristPlayApp makes
        // to them are what saveDownBean persists.
        DownloadHelper.prepareTouristPlayApp(context, reviseBeans, new HashMap<>());

        Log.d(TAG, "reviseDownloadInfoIfNeed reviseBeans : " + reviseBeans);
        for (DownBean bean : reviseBeans) {
            JsonUtil.saveDownBean(bean, context);
        }
    }

    private static List<GaltenorAppInfo> parseUpdateApps(Context context, String responseData) {
        if (context == null || StringUtils.isEmpty(responseData)) {
            return null;
        }

        JSONObject json = JSON.parseObject(responseData);
        JSONArray pkgs = json.getJSONArray("pkgs");
        // A missing or empty "pkgs" array gives null rather than an empty list.
        if (pkgs != null && pkgs.size() > 0) {
            int size = pkgs.size();

            List<GaltenorAppInfo> serverApps = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JSONObject pkg = pkgs.getJSONObject(i);
                String pkgName = pkg.getString("pkg");
                // Entries with an empty package name, or with a package AppRepository doesn't
                // know, are skipped, so the result holds only apps already stored locally.
                if (StringUtils.isEmpty(pkgName)) {
                    continue;
                }

                GaltenorAppInfo appInfo =
                        AppRepository.getInstance(context).getAppByPackage(pkgName);
                if (appInfo == null) {
                    continue;
                }

                serverApps.add(appInfo);
            }
            return serverApps;
        }
        return null;
    }

    private static List<DownBean> toDownBeans(Context context, List<GaltenorAppInfo> apps) {
        List<DownBean> downBeans = new ArrayList<>();
        DownBean downBean;
        // The application context is used for bean creation and path lookups below, so the beans
        // don't keep the caller's context.
        context = context.getApplicationContext();

        for (GaltenorAppInfo app : apps) {
            // fromStart is true only when the app reports no progress at all; the 3 and the empty
            // string are passed through unchanged.
            boolean fromStart = app.getDownloadProgress() == 0;
            String pkg = app.appPackageName;
            downBean = DownloadBeanUtil.createDownBean(context, app.getAppName(), pkg,
                    3, "", fromStart);

            // A stored path is reused only if it is non-empty and doesn't contain the replacement
            // package name; otherwise the bean keeps the path createDownBean gave it.
            if (!TextUtils.isEmpty(app.getPath()) &&
                    !app.getPath().contains(GamePluginUtils.getReplacementPackageName(context))) {
                downBean.filePath = app.getPath();

                //路径不在本应用目录下时改用默认apk路径
                if (downBean.filePath != null &&
                        !downBean.filePath.contains(context.getPackageName())) {
                    // For example, a stored path that doesn't contain this app's package name is
                    // swapped for the default apk path of the package.
                    downBean.filePath = PathUtil.getApkPath(context, pkg);
                }
            }

            downBeans.add(downBean);
        }
        return downBeans;
    }

    /**
     * 修改app状态
     *
     * @param context 上下文
     * @param appInfo GaltenorAppInfo对象
     */
    public static void updateAppInfoIfNeed(Context context, GaltenorAppInfo appInfo) {
        // A null appInfo is rejected by isReviseApp, so appInfo is non-null past that
        // check.
        if (context == null) {
            return;
        }
        // isReviseApp returns false for a null appInfo, so every line below runs only with a
        // non-null appInfo.
        if (!isReviseApp(context, appInfo)) {
            return;
        }

        String pkg = appInfo.appPackageName;
        // A fresh info object for the same package is filled by GameUtil; if filling fails,
        // appInfo is left untouched and nothing is written.
        GaltenorAppInfo realApp = new GaltenorAppInfo(pkg, 2);
        boolean success = GameUtil.getIntance().fillAppInfo(realApp);
        if (!success) {
            return;
        }

        // Only path, icon, name, version name and version code are copied; the download status
        // fields keep their values.
        appInfo.setPath(realApp.getPath());
        appInfo.setIconPath(realApp.getIconPath());
        appInfo.setAppName(realApp.getAppName());
        appInfo.setVersionName(realApp.getVersionName());
        appInfo.setVersionCode(realApp.getVersionCode());

        Log.d(TAG, "updateAppInfoIfNeed appInfo : " + appInfo);

        //更新至数据库
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppRepository.getInstance(context).updateApp(appInfo);
            }
        });
    }

    public static boolean isReviseApp(Context context, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        // For example, a type-5 app at status 8 whose path either PlatSdkHelper check accepts is
        // not revised; any other type or status also gives false.
        boolean result = GAME_TYPE_5.equals(appInfo.gameType)
                && appInfo.downloadStatus == 8
                && !PlatSdkHelper.isPathExists(context, appInfo.path) && !PlatSdkHelper
                .isPathInAssistantNewEnough(context, appInfo.path);

        return result;
    }

    /**
     * 重置没有返回给后台的已下载完成的应用状态
     *
     * @param context          上下文
     * @param visibleApps      //所有可见的app对象列表
     * @param responseAppsJson //返回给后台的应用包名列表
     */
    public static void reviseOnRequestUpdate(Context context,
            List<GaltenorAppInfo> visibleApps, org.json.JSONArray responseAppsJson) {
        // Each step below tolerates a null set or map, so an empty report or an empty visible list
        // flows through without special handling.
        Set<String> pkgSet = parsePkgSet(responseAppsJson);

        //筛选出需要更新到数据库的应用集合(包名为键,app 对象)
        Map<String, GaltenorAppInfo> revisingMap = collectRevisableApps(context, visibleApps);

        // Reported packages are removed first, so the download-database lookups that follow run
        // only for packages that survive.
        removeReportedPackages(revisingMap, pkgSet);

        removeUnavailableApps(context, revisingMap);

        reviseRequestUpdateApps(context, revisingMap);
    }

    private static void reviseRequestUpdateApps(Context context,
            Map<String, GaltenorAppInfo> revisingMap) {
        // A null map from collectRevisableApps, or a map emptied by the removal steps, ends the
        // revision here.
        if (ListUtil.isEmpty(revisingMap)) {
            Log.d(TAG, "reviseOnRequestUpdateData not revised : revisingMap is null");
            return;
        }

        // The values are copied into a list so that apps can be dropped by index while the rest
        // are updated.
        List<GaltenorAppInfo> revisingApps = new ArrayList<>(revisingMap.values());


        GaltenorAppInfo app;
        // Iterating backwards keeps the indexes of unvisited items valid when remove(i) shifts the
        // later ones down.
        for (int i = revisingApps.size() - 1; i >= 0; i--) {
            app = revisingApps.get(i);

            // Only status-4 apps are promoted; collectRevisableApps admits nothing else, and this
            // check keeps that rule here as well.
            if (app.downloadStatus != 4) {
                revisingApps.remove(i);
                continue;
            }

            File f = new File(app.path);
            // The file must exist and its length must equal getAppSize exactly; for example, an
            // app expecting 10,000,000 bytes whose file holds 9,000,000 is dropped, as is any app
            // with a version code of 0 or less.
            boolean isExistsByPeak = f.exists() && f.length() == app.getAppSize();

            int versionCode = app.getVersionCode();
            if (!isExistsByPeak || versionCode <= 0) {
                revisingApps.remove(i);
                continue;
            }

            // Type 1 becomes status 1 and any other type becomes 8; only types 1 and 5 are
            // collected, so type 5 always ends up at 8.
            int downloadStatus = app.gameType.equals(GAME_TYPE_1)
                    ? 1 :
                    8;
            // These are the same objects held in the caller's visibleApps list, so the new
            // statuses are visible there too, not only in the database.
            app.downloadStatus = downloadStatus;
            app.downloadSubStatus = 0;
        }

        Log.d(TAG, "reviseOnRequestUpdateData revisingApps : " + revisingApps);

        // An empty list skips the repository call entirely.
        if (revisingApps.size() > 0) {
            AppRepository.getInstance(context).insertApps(revisingApps);
        }
    }

    private static Set<String> parsePkgSet(org.json.JSONArray appsArray) {
        // A null or empty array gives null rather than an empty set.
        if (appsArray == null || appsArray.length() <= 0) {
            return null;
        }

        int size = appsArray.length();
        Set<String> pkgs = new HashSet<>();
        for (int i = 0; i < size; i++) {
            try {
                org.json.JSONObject appJson = appsArray.getJSONObject(i);
                // optString returns an empty string when "pkg" is absent, so an entry without a
                // package name adds "" to the set.
                String pkg = appJson.optString("pkg");
                pkgs.add(pkg);
            } catch (Exception e) {
                //解析失败的条目忽略
            }
        }
        return pkgs;
    }

    private static Map<String, GaltenorAppInfo> collectRevisableApps(Context context,
            List<GaltenorAppInfo> visibleApps) {
        if (ListUtil.isEmpty(visibleApps)) {
            return null;
        }

        Map<String, GaltenorAppInfo> revisingMap = new HashMap<>();
        DownManager downManager = DownManager.getInstance(context);

        for (GaltenorAppInfo app : visibleApps) {
            if (app == null) {
                continue;
            }

            // Packages for which getPluginIndex returns anything other than -1 are never revised.
            if (PluginUtil.getPluginIndex(app.getAppPackageName()) != -1) {
                continue;
            }

            // An app qualifies only with status 4, type 1 or 5, and a button showing DOWN_NOW.
            boolean enabled = app.downloadStatus == 4
                    && (GAME_TYPE_1.equals(app.gameType) || GAME_TYPE_5.equals(app.gameType))
                    && app.buttonStatus == DownButtonHandler.ButtonAction.DOWN_NOW.ordinal();

            if (!enabled) {
                continue;
            }

            // Packages that DownManager reports as downloading are skipped, so an active download
            // keeps its state.
            boolean downloading = downManager.hasDownloading(app.appPackageName);
            if (downloading) {
                continue;
            }

            // The map is keyed by package name, so if the list holds a package twice, the later
            // app replaces the earlier one.
            revisingMap.put(app.appPackageName, app);
        }
        return revisingMap;
    }

    private static void removeReportedPackages(Map<String, GaltenorAppInfo> revisingApps,
                                               Set<String> reportPkgSet) {
        // Either a missing map or an empty report set leaves the map unchanged.
        if (ListUtil.isEmpty(revisingApps) || ListUtil.isEmpty(reportPkgSet)) {
            return;
        }

        Iterator<String> iter = revisingApps.keySet().iterator();
        while (iter.hasNext()) {
            String appPkg = iter.next();
            if (reportPkgSet.contains(appPkg)) {
                // Removing through the key-set iterator also removes the entry from the map
                // itself.
                iter.remove();
            }
        }
    }

    private static void removeUnavailableApps(Context context,
                                              Map<String, GaltenorAppInfo> revisingApps) {
        if (revisingApps == null) {
            return;
        }
        Iterator<String> iter = revisingApps.keySet().iterator();
        String app;
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context);
        while (iter.hasNext()) {
            app = iter.next();

            // An app counts as available only when the download database has no record for its
            // package.
            boolean available = StringUtils.isEmpty(downloadDatabase.query(app));
            if (!available) { //如果是游客游戏应用存在,则移除
                iter.remove();
            }
        }
    }
}

/*
 * Builds the home screen's app list and republishes it whenever the app repository, the imported
 * allow-listed games, the deleted-app records or the APK update map change. Each source is wrapped
 * with Transformations.switchMap. Every wrapper posts its work to one background HandlerThread and
 * returns the same AppLiveData, so all rebuilds run one at a time off the main thread and reach
 * observers as AppListEvent values. The observers do nothing until loadAppList has set
 * appListLoaded and the baseline appList. Several keys in SharedPrefsHelper are shared with the
 * activity icon, coupon and account checks. The class also downloads and installs an APK and
 * reports progress through its own LiveData and DownService intents.
 */
package com.galtenor.kxqp.gs.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;


import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.model.WePlayResult;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.CircleTeamAppBean;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper;
import com.galtenor.kxqp.gs.bean.CheckApkVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.SYBean;
import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil;
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunRepo;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.liulishuo.okdownload.a.c_2;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Observer;
import com.zero.support.core.task.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers must call setContext and bindRepositories before anything else: the constructor only
 * starts the worker thread, and almost every method reads context, appRepository or userState.
 */
public class MainViewModel extends ViewModel {
    /**
     * Holds the application context, not the caller's, so the ViewModel does not keep an Activity
     * alive.
     */
    private Context context;
    private AppRepository appRepository;
    private AppOrderRepository appListProcessor;
    /**
     * Its isSwitcherEnabled flag decides whether imported games, the Google VIP entry and
     * defaultGame-sourced apps are shown.
     */
    private SwitchConfig userState;

    private LiveData appListLiveData;
    private LiveData whiteGameLiveData;
    private LiveData deleteStatusLiveData;
    private LiveData apkUpdateLiveData;
    /**
     * Single sink shared by all four switchMap results, by refreshData and by
     * updateSplitApkStatus; whichever path posts last wins.
     */
    AppLiveData appLiveData = new AppLiveData();

    /**
     * Written by removeWildRiftDuplicate's caller side and read on the worker thread in
     * handleRawData, hence volatile.
     */
    private volatile List<CircleTeamAppBean> circleTeamApps;
    /**
     * Non-null only while checkGoogleAccountEntrance decides the discount entry should show;
     * handleRawData then puts it at index 0.
     */
    private volatile GaltenorAppInfo discountApp;
    private volatile GaActionBean gaAction;

    private MutableLiveData<WePlayResult> wePlayLiveData = new MutableLiveData<>();
    private MutableLiveData<DownloadProgress> progressLiveData = new MutableLiveData<>();
    /**
     * One mutable instance reused for every progress post, so observers always receive the same
     * object with updated fields.
     */
    private DownloadProgress downloadProgress = new DownloadProgress();

    /**
     * Worker handler on a background-priority HandlerThread; every list rebuild is posted here so
     * rebuilds never overlap.
     */
    Handler handler;
    /**
     * A mode key compared by isHandlerNamed and reportAbTestApps, not the worker thread's name
     * (that thread is named "MainViewModel").
     */
    private String handlerName = "DEFAULT_HANDLER";

    /**
     * The last list handed to AppLiveData.updateAppList; the observers use it as the baseline when
     * diffing new imports and deletions.
     */
    List<GaltenorAppInfo> appList;
    /**
     * Gate for every observer: until loadAppList runs, repository emissions are dropped because
     * appList would be null.
     */
    boolean appListLoaded = false;

    /**
     * Makes initGameAttributes a one-shot per ViewModel instance.
     */
    private boolean gameAttributesInited;
    /**
     * Set only after a successful activity icon response; refetchActivityIcon clears it to force
     * another request.
     */
    private boolean activityIconRequested = false;
    private UpdateManager updateManager;

    /**
     * Starting the thread here means the handler exists before any observer fires; onCleared quits
     * its looper.
     */
    public MainViewModel() {
        HandlerThread thread = new HandlerThread("MainViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Stores getApplicationContext(), so the caller's Activity context is never retained.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Wires the four LiveData pipelines; getAppListLiveData and the other getters return null
     * until this has run.
     */
    public void bindRepositories(AppRepository appRepository, AppOrderRepository appListProcessor,
                                 SwitchConfig switchConfig, UpdateManager updateManager) {
        this.appRepository = appRepository;
        this.appListProcessor = appListProcessor;
        this.userState = switchConfig;
        this.updateManager = updateManager;

        // The repository list is rebuilt with buildAppList, which adds imports, deleted apps and
        // virtual entries; nothing is published when the list is empty.
        appListLiveData = Transformations.switchMap(appRepository.observeApps(), new Function() {
            @Override
            public Object apply(Object input) {
                List<GaltenorAppInfo> appInfos = (List<GaltenorAppInfo>) input;
                // Running on the handler serializes this rebuild with every other one and keeps
                // repository and SharedPreferences reads off the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Emissions before loadAppList are ignored; loadAppList itself builds the
                        // first list.
                        if (!appListLoaded) {
                            return;
                        }
                        if (!ListUtil.isEmpty(appInfos)) {
                            List<GaltenorAppInfo> results = buildAppList(appInfos);
                            Log.d("MainViewModel", "update  in getAppLiveData");
                            appLiveData.updateAppList(results);
                            initGameAttributes();
                        }
                    }
                });
                return appLiveData;
            }
        });

        // Merges newly imported allow-listed games into the current appList instead of rebuilding
        // from scratch.
        whiteGameLiveData = Transformations.switchMap(appRepository.observeImportWhiteGames(), new Function() {
            @Override
            public Object apply(Object input) {
                final List<AppNativeImportWhiteGame> appImportList = (List<AppNativeImportWhiteGame>) input;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With the switch off no imports are shown at all, so the emission is
                        // dropped.
                        if (!userState.isSwitcherEnabled() || !appListLoaded) {
                            return;
                        }
                        LogUtil2.d("MainViewModel", "AppNativeImportWhiteGame input : " + (appImportList != null ? appImportList.size() : 0));
                        // The three filters mutate appImportList in place, so the order only
                        // affects logging; all three run before conversion.
                        removeDeletedImports(appImportList);
                        removeHiddenImports(appImportList);
                        filterImports(appImportList);

                        List<GaltenorAppInfo> whiteApps = appRepository.convertWhiteGames(appImportList);
                        GSUtil.removeMarketLocalApps(whiteApps);
                        // Works on a copy so appList stays intact while icons are pruned and the
                        // size comparison below still means something.
                        List<GaltenorAppInfo> fixed = new ArrayList<>();
                        fixed.addAll(appList);
                        // Drops virtual entries of types 1, 2 or 3 whose package is no longer
                        // among the converted imports, e.g. an import removed since the last
                        // build.
                        removeUnmatchedIcons(whiteApps, fixed);
                        // Leaves only imports whose package is not already in appList, so existing
                        // entries keep their position and state.
                        removeDuplicates(whiteApps, appList);
                        // With no new imports, a publish happens only when pruning changed the
                        // count, e.g. 12 entries reduced to 11.
                        if (ListUtil.isEmpty(whiteApps)) {
                            if (fixed.size() != appList.size()) {
                                appLiveData.updateAppList(fixed);
                            }
                            return;
                        }
                        // Each new import with a recommendation record and download status 0 is
                        // reported once to YkyTrackingHelper with 0.
                        for (GaltenorAppInfo app : whiteApps) {
                            int status = app.getDownloadStatus();
                            YKYRecommendInfo info = app.getYkyRecommendInfo();
                            if (info != null && status == 0) {
                                YkyTrackingHelper.INSTANCE.reportTracking(info, 0);
                            }
                        }
                        fixed.addAll(whiteApps);
                        // Re-sorts the combined list; handleRawData with false then only fills
                        // names and reports, since fixed already carries the virtual entries from
                        // the previous full build.
                        fixed = appListProcessor.orderApps(fixed);
                        List<GaltenorAppInfo> results = handleRawData(fixed, false);
                        Log.d("MainViewModel", "update in getAppNativeImportWhiteGame ListLiveData");
                        appLiveData.updateAppList(results);
                        initGameAttributes();
                    }
                });
                return appLiveData;
            }
        });

        // Adds deleted-app placeholders to the current list when the repository's deleted-app
        // records for type 13 change.
        deleteStatusLiveData = Transformations.switchMap(appRepository.observeDeletedApps(13), new Function() {
            @Override
            public Object apply(Object input) {
                final List<DeleteAppInfo> allApps = (List<DeleteAppInfo>) input;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!appListLoaded) {
                            return;
                        }
                        if (!ListUtil.isEmpty(allApps)) {
                            // Starting from an empty list means appendDeletedApps finds no
                            // matches, so every delete record becomes a placeholder entry.
                            List<GaltenorAppInfo> delInfos = new ArrayList<>();
                            appendDeletedApps(delInfos, allApps);
                            // Placeholders for packages still in appList are discarded; if nothing
                            // remains, no publish happens.
                            removeDuplicates(delInfos, appList);
                            GSUtil.removeMarketLocalApps(delInfos);
                            if (ListUtil.isEmpty(delInfos)) {
                                return;
                            }
                            // New placeholders go first, then the existing list, before orderApps
                            // decides the final order.
                            delInfos.addAll(appList);
                            delInfos = appListProcessor.orderApps(delInfos);
                            List<GaltenorAppInfo> results = handleRawData(delInfos, false);
                            Log.d("MainViewModel", "update in getDeleteStatusAppInfoListLiveData");
                            appLiveData.updateAppList(results);
                            initGameAttributes();
                        }
                    }
                });
                return appLiveData;
            }
        });

        // Tracks which packages entered or left the update map since the previous emission and
        // refreshes only those apps' update icons.
        apkUpdateLiveData = Transformations.switchMap(RequestBean.updateApkLiveData, new Function() {
            // Holds the previous emission's map; it lives in this Function object, so it persists
            // across emissions for the ViewModel's lifetime.
            private HashMap<String, JSONObject> apkMapCache = new HashMap<>();

            @Override
            public Object apply(Object input) {
                HashMap<String, JSONObject> apkMap = (HashMap<String, JSONObject>) input;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The merge must use the old cache before it is replaced; clearing first
                        // would make every emission look entirely new.
                        HashMap<String, JSONObject> merge = mergeApkMaps(apkMapCache, apkMap);
                        // The cache is refreshed even when appListLoaded is false, so the first
                        // real run diffs against the latest map rather than an empty one.
                        apkMapCache.clear();
                        if (!ListUtil.isEmpty(apkMap)) {
                            apkMapCache.putAll(apkMap);
                        }
                        if (!appListLoaded) {
                            return;
                        }
                        if (!ListUtil.isEmpty(merge)) {
                            // Maps changed package names to the matching entries in appList;
                            // packages not present locally are dropped.
                            List<GaltenorAppInfo> apps = filterMatchedApps(merge, appList);
                            if (ListUtil.isEmpty(apps)) {
                                return;
                            }
                            // Publishes only if at least one showUpdateIcon flag changed, avoiding
                            // redundant list events.
                            boolean refresh = refreshUpdateIcons(apps);
                            if (!refresh) {
                                return;
                            }
                            Log.d("MainViewModel", "update in mObserveUpdateApkMap");
                            // Posts just the changed apps with forceRefresh set and does not
                            // replace appList.
                            appLiveData.postFlaggedList(apps);
                            initGameAttributes();
                        }
                    }
                });
                return appLiveData;
            }

            // 返回只在其中一个表里出现的条目
            HashMap<String, JSONObject> mergeApkMaps(HashMap<String, JSONObject> input0,
                                                     HashMap<String, JSONObject> input1) {
                // With keys {a, b} in input0 and {b, c} in input1 the result is {a, c}; if either
                // map is empty the result is a copy of the other.
                HashMap<String, JSONObject> result = new HashMap<>();
                if (ListUtil.isEmpty(input1)) {
                    result.putAll(input0);
                    return result;
                } else if (ListUtil.isEmpty(input0)) {
                    result.putAll(input1);
                    return result;
                }

                // Two passes, each keeping keys missing from the other map; values come from the
                // map that holds the key.
                for (Map.Entry<String, JSONObject> entry1 : input1.entrySet()) {
                    String key = entry1.getKey();
                    JSONObject value = entry1.getValue();
                    if (!input0.containsKey(key)) {
                        result.put(key, value);
                    }
                }
                for (Map.Entry<String, JSONObject> entry0 : input0.entrySet()) {
                    String key = entry0.getKey();
                    JSONObject value = entry0.getValue();
                    if (!input1.containsKey(key)) {
                        result.put(key, value);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Called after the first list published by an observer; loadAppList and refreshData do not
     * call it.
     */
    final void initGameAttributes() {
        if (gameAttributesInited) {
            return;
        }
        GameAttributesHelper.getInstance().init2(context);
        gameAttributesInited = true;
    }

    /**
     * 过滤本地不存在的app
     */
    private List<GaltenorAppInfo> filterMatchedApps(Map<String, JSONObject> maps, List<GaltenorAppInfo> dataSrc) {
        // Returns null rather than an empty list when there is nothing to match against; callers
        // test with ListUtil.isEmpty.
        if (ListUtil.isEmpty(dataSrc)) {
            return null;
        }
        List<GaltenorAppInfo> result = new ArrayList<>();
        // For each non-empty package key, adds the first app with that package; the result follows
        // the map's iteration order, not the list's.
        for (Map.Entry<String, JSONObject> entry : maps.entrySet()) {
            String src = entry.getKey();
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            for (GaltenorAppInfo info : dataSrc) {
                if (src.equals(info.appPackageName)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removes from dst, in place, each entry with virtual_DisPlay_Icon_Type 1, 2 or 3 that has no
     * same-package entry in src; other entries are always kept.
     */
    private void removeUnmatchedIcons(List<GaltenorAppInfo> src, List<GaltenorAppInfo> dst) {
        if (ListUtil.isEmpty(dst)) {
            return;
        }
        int size = dst.size();
        int srcSize = src == null ? 0 : src.size();
        // Iterates backwards so removing index i does not shift the entries still to be visited.
        for (int i = size - 1; i >= 0; i--) {
            GaltenorAppInfo info2 = dst.get(i);
            boolean isVirtual = (info2.virtual_DisPlay_Icon_Type == 2 ||
                    info2.virtual_DisPlay_Icon_Type == 1 ||
                    info2.virtual_DisPlay_Icon_Type == 3);
            if (!isVirtual) {
                continue;
            }
            boolean match = false;
            // When src is null or empty, every entry of those three types is removed.
            if (srcSize != 0) {
                for (GaltenorAppInfo info1 : src) {
                    if (TextUtils.equals(info2.appPackageName, info1.appPackageName)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    dst.remove(i);
                }
            } else {
                dst.remove(i);
            }
        }
    }

    /**
     * Removes from dataSrc, in place, every entry whose package also appears in dataRemote; either
     * list empty means no change.
     */
    private void removeDuplicates(List<GaltenorAppInfo> dataSrc, List<GaltenorAppInfo> dataRemote) {
        if (ListUtil.isEmpty(dataSrc) || ListUtil.isEmpty(dataRemote)) {
            return;
        }
        // Backward loop for the same reason as removeUnmatchedIcons: removals must not skip the
        // next element.
        for (int i = dataSrc.size() - 1; i >= 0; i--) {
            GaltenorAppInfo src = dataSrc.get(i);
            for (GaltenorAppInfo tag : dataRemote) {
                if (TextUtils.equals(src.appPackageName, tag.appPackageName)) {
                    dataSrc.remove(i);
                    break;
                }
            }

        }
    }

    /**
     * Appends a placeholder GaltenorAppInfo for each delete record whose package is not already in
     * listData, copying name, icon path, path and type.
     */
    private void appendDeletedApps(List<GaltenorAppInfo> listData, List<DeleteAppInfo> deleteInfos) {
        if (listData == null) {
            return;
        } else if (ListUtil.isEmpty(deleteInfos)) {
            return;
        }
        // The size is fixed before the loop, so placeholders added here are not compared against;
        // two records with the same package both add an entry.
        int size = listData.size();
        for (DeleteAppInfo deleteAppInfo : deleteInfos) {
            boolean match = false;
            for (int i = 0; i < size; i++) {
                if (listData.get(i).appPackageName.equals(deleteAppInfo.packageName)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                GaltenorAppInfo deletedInfo = new GaltenorAppInfo();
                deletedInfo.appPackageName = deleteAppInfo.packageName;
                deletedInfo.appName = deleteAppInfo.app_Name;
                deletedInfo.setIconPath(deleteAppInfo.iconPath);
                deletedInfo.path = deleteAppInfo.path;
                deletedInfo.virtual_DisPlay_Icon_Type = deleteAppInfo.type;
                listData.add(deletedInfo);
            }
        }
    }

    /**
     * Recomputes showUpdateIcon for each app and returns true only if some flag changed.
     */
    private boolean refreshUpdateIcons(List<GaltenorAppInfo> apps) {
        if (ListUtil.isEmpty(apps)) {
            return false;
        }
        List<AbTestAgHelper.UpdateInfo> updateInfos = new ArrayList<>();
        boolean isDirty = false;
        for (GaltenorAppInfo appInfo : apps) {
            boolean isAppCompliant = appInfo.isAppCompliant();
            // Apps that are neither compliant nor covered by loadGpPgDisplay are skipped: their
            // flag is left unchanged and nothing is reported for them.
            boolean isProtected = isAppCompliant || userState.loadGpPgDisplay();
            if (!isProtected) {
                continue;
            }

            String packageName = appInfo.appPackageName;
            CheckApkVersionUpdateResult result1 = AppUpdateChecker.checkApkUpdate(context, packageName);
            CheckApkVersionUpdateResult result2 = AppUpdateChecker.checkNativeApkUpdate(context, packageName);
            // Type 1 takes the new version from the native check (result2); types 2 and 3 take it
            // from result1; any other type hides the icon with version 0.
            int update_type = CheckApkVersionUpdateResult.getUpdateType(result1, result2);

            int version_code;
            boolean showIcon;
            switch (update_type) {
                case 1:
                    version_code = result2.new_version;
                    showIcon = true;
                    break;
                case 2:
                case 3:
                    version_code = result1.new_version;
                    showIcon = true;
                    break;
                default:
                    version_code = 0;
                    showIcon = false;
                    break;
            }

            updateInfos.add(new AbTestAgHelper.UpdateInfo(packageName, showIcon, version_code));
            // An app whose flag was already true and stays true does not count as a change, so it
            // alone cannot trigger a publish.
            if (showIcon != appInfo.showUpdateIcon) {
                appInfo.showUpdateIcon = showIcon;
                isDirty = true;
            }
        }
        // Every evaluated app is reported, changed or not; the list may be empty when all apps
        // were skipped.
        AbTestAgHelper.INSTANCE.checkUpdateInfos(updateInfos);
        return isDirty;
    }

    /**
     * Drops imports whose package has a delete record, so a game the user deleted is not brought
     * back by the import list.
     */
    private void removeDeletedImports(List<AppNativeImportWhiteGame> importInfos) {
        if (ListUtil.isEmpty(importInfos)) {
            return;
        }
        List<DeleteAppInfo> deleteAppInfos = appRepository.getDeletedApps();
        if (ListUtil.isEmpty(deleteAppInfos)) {
            return;
        }
        // A map keyed by package turns each import check into one lookup; duplicate records simply
        // overwrite each other.
        Map<String, DeleteAppInfo> deleteInfoMap = new HashMap<>();
        for (DeleteAppInfo info : deleteAppInfos) {
            deleteInfoMap.put(info.packageName, info);
        }
        Iterator<AppNativeImportWhiteGame> iterator = importInfos.iterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame importInfo = iterator.next();
            String key = importInfo.packageName;
            if (deleteInfoMap.containsKey(key)) {
                LogUtil2.d("MainViewModel", "removeDeleteApp: importInfo : " + importInfo);
                iterator.remove();
            }
        }
    }

    /**
     * Only recommended imports are considered; non-recommended ones always stay.
     */
    private void removeHiddenImports(List<AppNativeImportWhiteGame> importInfos) {
        if (ListUtil.isEmpty(importInfos)) {
            return;
        }
        // With the switch off, every recommended import is removed regardless of isShow or the
        // start-success flag.
        boolean isSwitchOpened = userState.isSwitcherEnabled();

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_statistics_info");
        boolean statisticsStartAppSuccess = sharedPrefsHelper.getBoolean("sp_kye_statistics_start_app_success", false);
        Iterator<AppNativeImportWhiteGame> iterator = importInfos.iterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame importInfo = iterator.next();
            if (!importInfo.isRecommendApp) {
                continue;
            }
            //开关开启时，可显示或已成功启动过应用的推荐游戏保留
            if (isSwitchOpened && (importInfo.isShow != 0 || statisticsStartAppSuccess)) {
                continue;
            }
            LogUtil2.d("MainViewModel", "removeNotDisplayApp importInfo : " + importInfo);
            iterator.remove();
        }
    }

    //预留的导入过滤，目前不做处理
    private void filterImports(List<AppNativeImportWhiteGame> importInfos) {}



    /**
     * 处理原始数据
     *
     * @param dataSrc 应用列表
     * @param useTimedApp 是否加入虚拟入口并过滤
     * @return 数据列表
     */
    private List<GaltenorAppInfo> handleRawData(List<GaltenorAppInfo> dataSrc, boolean useTimedApp) {
        // Runs on the worker thread in every shown call path; the log records the thread to
        // confirm that.
        LogUtil2.d("MainViewModel", String.format("MainViewModel/handleRawData:thread(%s) input(%s)",
                Thread.currentThread().getName(), dataSrc.size()));
        // The incremental observer paths pass false: their input already holds the virtual
        // entries, so only names and reporting are applied.
        if (!useTimedApp) {
            fillAppNames(dataSrc);
            reportAbTestApps(dataSrc);
            return dataSrc;
        }

        boolean sdAllowed = userState.isSwitcherEnabled();
        List<GaltenorAppInfo> apps = new ArrayList<>();

        // Full builds add virtual entries in a fixed order (new-user course, Google FW, Google
        // VIP, activity icon), then the real apps, then circle team apps; the discount entry is
        // finally inserted at index 0.
        GaltenorAppInfo newUser = buildNewUserApp();
        if (newUser != null) {
            apps.add(newUser);
        }

        GaltenorAppInfo googleFw = buildGoogleFwApp();
        if (googleFw != null) {
            apps.add(googleFw);
        }

        // The VIP entry needs a cached action with showSate 1 and the switch on.
        if (gaAction != null && sdAllowed && gaAction.showSate == 1) {
            apps.add(GoogleAccountLoginUploadHelper.buildGoogleVipAppInfo(gaAction));
        }


        // In the AB_AP_1_HANDLER mode the activity icon is not a list entry; its presence is
        // passed to AccountFunRepo below instead.
        if (!isHandlerNamed("AB_AP_1_HANDLER")) {
            GaltenorAppInfo activityApp = buildActivityIconApp();
            if (activityApp != null) {
                apps.add(activityApp);
            }
        }

        //更新分包导入状态，并过滤不显示的应用
        for (GaltenorAppInfo appInfo : dataSrc) {
            // Split-APK status is 1 only when the package is marked installing and an install
            // session check also passes; otherwise it is reset to 0.
            String appPackageName = appInfo.appPackageName;
            if (ApkInstallUtil.isInstalling(appPackageName)
                    && ApkInstallUtil.checkInstallSession(context, appPackageName)) {
                appInfo.setSplitapkImportStatus(1);
            } else {
                appInfo.setSplitapkImportStatus(0);
            }

            // Vending or Play Games packages are listed only when both switch flags allow it;
            // otherwise they fall through to the general filter.
            if (isUserAllowed() && PluginUtil.isVendingOrPlayGames(appPackageName)) {
                apps.add(appInfo);
            } else if (!PluginUtil.isAssistedPackage(appPackageName) && !PluginUtil.isPreinstalledPackage(appPackageName)) {
                // Assisted and preinstalled packages are never listed here, and
                // defaultGame-sourced apps are hidden while the switch is off.
                boolean flag = !sdAllowed && "defaultGame".equals(appInfo.downloadSource);
                if (!flag) {
                    apps.add(appInfo);
                }
            }
        }

        List<GaltenorAppInfo> teams = buildCircleTeamApps(circleTeamApps);
        if (!ListUtil.isEmpty(teams)) {
            apps.addAll(teams);
        }

        // Read once into a local because the volatile field can be replaced by
        // checkGoogleAccountEntrance while this runs.
        boolean discountEnabled = discountApp != null;
        if (discountEnabled) {
            apps.add(0, discountApp);

            boolean busi = AbTestConfig.isCouponPlan1() || AbTestConfig.isCouponPlan2() || AbTestConfig.isCouponPlan3();
            // Under coupon plans 1 to 3 the first time the discount entry appears is saved in
            // seconds; checkGoogleAccountEntrance expires the offer 7 days after that.
            if (busi && SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                    .getLong("sp_key_timed_discount_show_time", 0L) == 0L) {
                long time = System.currentTimeMillis() / 1000;
                SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                        .putLong3("sp_key_timed_discount_show_time", time);
            }
        }

        // Reports the list before community and team entries are appended, so GameOrderRepo does
        // not receive those.
        reportAbTestApps(apps);

        if (!isHandlerNamed("AB_AP_1_HANDLER")) {
            CommunityHelper.addCommunityEntry(apps);
            VoiceRoomHelper2.addTeamEntry(apps);
        } else {
            boolean showGoogleAccEntry =
                    sdAllowed
                    && SharedPrefsHelper.open(context, "sp_total_info")
                            .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
                    && !PackageChecker.Companion.getInstance().isMainVersion();
            // buildActivityIconApp is called again here for the null check, which also repeats its
            // statistics report when it returns an entry.
            AccountFunRepo.INSTANCE.onAccFunChange(discountEnabled,
                    buildActivityIconApp() != null, CommunityHelper2.isCommunityEnabled(),
                    showGoogleAccEntry);
        }

        // Runs last so stored APK names override labels on real and virtual entries alike.
        fillAppNames(apps);

        return apps;
    }

    /**
     * Only AB_AP_1_HANDLER forwards the list to GameOrderRepo; DEFAULT_HANDLER and any other name
     * do nothing.
     */
    public void reportAbTestApps(List<GaltenorAppInfo> apps) {
        if (TextUtils.equals(handlerName, "DEFAULT_HANDLER")) {
            return;
        } else if (TextUtils.equals(handlerName, "AB_AP_1_HANDLER")) {
            GameOrderRepo.INSTANCE.updateAppList(apps);
        }
    }

    public boolean isHandlerNamed(String key) {
        return TextUtils.equals(key, handlerName);
    }

    /**
     * Empty or null names are ignored, so the mode can change but never revert to empty.
     */
    public void setHandlerName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        this.handlerName = name;
    }

    /**
     * Replaces appName with the stored extra APK name when one exists and is non-empty; other
     * entries keep their current name.
     */
    private void fillAppNames(List<GaltenorAppInfo> apps) {
        AppRepository mManager = AppRepository.getInstance(context);
        for (GaltenorAppInfo info : apps) {
            AppExtraBean extraBean = mManager.getAppExtra(info.appPackageName);
            if (extraBean != null && !TextUtils.isEmpty(extraBean.getApkname())) {
                info.setAppName(extraBean.getApkname());
            }
        }
    }

    public LiveData getAppListLiveData() {
        return appListLiveData;
    }

    public LiveData getWhiteGameLiveData() {
        return whiteGameLiveData;
    }

    public LiveData getDeleteStatusLiveData() {
        return deleteStatusLiveData;
    }

    public LiveData getApkUpdateLiveData() {
        return apkUpdateLiveData;
    }

    public LiveData<WePlayResult> getWePlayLiveData() {
        return wePlayLiveData;
    }

    public LiveData<DownloadProgress> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * Downloads into a cache directory, mirrors progress to progressLiveData and DownService, then
     * starts installation when the task completes.
     */
    public void downloadApk(final String apkUrl, final String apkName, String appName) {
        LogUtil2.d("MainViewModel", String.format("MainViewModel/downloadApk:thread(%s)", Thread.currentThread().getName()));

        // Uses the external cache when external storage is emulated, otherwise the internal cache;
        // e.g. apkName "game" gives <cache>/game.apk.
        File dir = Environment.isExternalStorageEmulated() ? context.getExternalCacheDir() : context.getCacheDir();
        String dirPath = dir.getAbsolutePath();
        String apkPath = String.format("%s" + File.separator + (apkName) + ".apk", dirPath);
        File apkFile = new File(apkPath);
        // Any earlier file with the same name is deleted first, so the download starts from an
        // empty file.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        // Builds and enqueues the okdownload task with a listener whose callbacks are overloads of
        // a(...); only three of them do work.
        new com.liulishuo.okdownload.c.a(apkUrl, apkFile)
                .a().a(new com.liulishuo.okdownload.a.i.b() {
                    private long totalLength;

                    @Override
                    public void a(com.liulishuo.okdownload.c task,
                                  com.liulishuo.okdownload.a.a.b info,
                                  boolean fromBreakpoint, com.liulishuo.okdownload.a.i.a.b.b_2 model) {
                        // Stores info.g() in totalLength so later progress callbacks can compute a
                        // percentage, and puts the formatted c_2.a value into downloadProgress.
                        totalLength = info.g();
                        LogUtil2.d("MainViewModel",
                                String.format("infoReady:thread(%s) totalLength(%s)", Thread.currentThread().getName(), totalLength));

                        String s = c_2.a(totalLength, true);
                        downloadProgress.setSize(s);
                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task,
                                  long currentOffset, com.liulishuo.okdownload.g taskSpeed) {
                        LogUtil2.d("MainViewModel",
                                String.format("progress:thread(%s) currentOffset(%s)", Thread.currentThread().getName(), currentOffset));
                        // Percentage by float division: 512 of 2048 bytes gives 25; a totalLength
                        // of 0 or less gives 0 instead of dividing by zero.
                        int progress = totalLength > 0 ? (int) (currentOffset / (totalLength * 1.0f) * 100) : 0;
                        downloadProgress.setProgress(progress);
                        // postValue is used because these callbacks are not on the main thread.
                        progressLiveData.postValue(downloadProgress);

                        Intent intent = new Intent(context, DownService.class);
                        intent.setAction("action_notify_progress");
                        intent.putExtra("key_app_name", appName);
                        intent.putExtra("key_progress", progress);
                        // startService failures are printed and swallowed so the download callback
                        // keeps running.
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task,
                                  com.liulishuo.okdownload.a.b.a cause,
                                  Exception realCause, com.liulishuo.okdownload.g taskSpeed) {
                        LogUtil2.d("MainViewModel",
                                String.format("MainViewModel/taskEnd:thread(%s) task(%s) cause(%s)",
                                        Thread.currentThread().getName(), task, cause));
                        // Only a COMPLETED end cause notifies DownService and launches the
                        // installer; other causes are logged and nothing else happens.
                        if (cause == com.liulishuo.okdownload.a.b.a.COMPLETED) {
                            Intent intent = new Intent(context, DownService.class);
                            intent.setAction("action_click_install_apk");
                            intent.putExtra("key_app_name", appName);
                            intent.putExtra("key_apk_path", task.m().getAbsolutePath());

                            try {
                                context.startService(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Installation starts directly as well as through the service intent,
                            // using the task's file path.
                            installApk(task.m().getAbsolutePath());
                        }
                    }

                    // The remaining listener overloads are required by the interface and
                    // intentionally do nothing.
                    @Override
                    public void a(com.liulishuo.okdownload.c task) {

                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task, int blockIndex, int code,
                                  Map<String, List<String>> headerFields) {

                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task, int blockIndex,
                                  long currentOffset, com.liulishuo.okdownload.g blockSpeed) {

                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task, int blockIndex,
                                  com.liulishuo.okdownload.a.a.a blockInfo, com.liulishuo.okdownload.g blockSpeed) {

                    }

                    @Override
                    public void a(com.liulishuo.okdownload.c task,
                                  int code, Map<String, List<String>> headerFields) {

                    }
                });
    }

    /**
     * Refreshes one app's split-APK status in the current list on the worker thread and
     * republishes the same list.
     */
    public void updateSplitApkStatus(final GaltenorAppInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the field once so the whole task works on one list even if updateAppList
                // swaps appList meanwhile.
                List<GaltenorAppInfo> apps = appList;
                if (ListUtil.isEmpty(apps)) {
                    return;
                }

                // indexOf relies on GaltenorAppInfo.equals; an app not in the list is ignored.
                int position = apps.indexOf(info);
                if (position == -1) {
                    return;
                }
                boolean installing = ApkInstallUtil.isInstalling(info.getAppPackageName());
                int status = installing ? 1 : 0;
                apps.get(position).setSplitapkImportStatus(status);
                // Republishing the same list keeps the size unchanged, so the event uses the 80 ms
                // delay.
                appLiveData.updateAppList(apps);
            }
        });
    }

    /**
     * The intent from GSUtil is launched with read-URI permission for the file and a new task.
     */
    public void installApk(String path) {
        Intent intent = GSUtil.getInstallActivityIntent(path);
        // FLAG_ACTIVITY_NEW_TASK is required because context is the application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * Entry point for outside triggers; the rebuild always runs on the worker thread.
     */
    public void refreshUi() {
        LogUtil2.d("MainViewModel", "refreshUIDueOther");
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    /**
     * Rebuilds the full list from the repository and publishes it; unlike loadAppList it does not
     * set appListLoaded.
     */
    private void refreshData() {
        List<GaltenorAppInfo> tempList = loadRawApps();
        LogUtil2.d("MainViewModel", "refreshData size : " + tempList.size());
        appLiveData.updateAppList(tempList);
    }

    /**
     * Requests the activity icon config for a placement and caches it in sp_config, where
     * buildActivityIconApp reads it.
     */
    public void fetchActivityIcon(long time) {
        // Skips the request once a success has been recorded; failures leave the flag false so a
        // later call retries.
        if (activityIconRequested) {
            return;
        }
        SharedPrefsHelper spConfig = SharedPrefsHelper.open(context, "sp_config");
        String corpId = spConfig.getString("sp_key_user_crop_id", "");
        String placement;
        // Either of two fixed corp ids saved by fetchSyInfo forces launch_bar; otherwise the first
        // matching start-bar test plan picks the placement, with launch_bar as fallback.
        if (TextUtils.equals(corpId, "YOUR_CORP_ID_1") || TextUtils.equals(corpId, "YOUR_CORP_ID_2")) {
            placement = "launch_bar";
        } else if (AbTestConfig.isStartBarVip()) {
            placement = "startbar1_VIP";
        } else if (AbTestConfig.isStartBarAddGroup()) {
            placement = "startbar1_addgroup";
        } else if (AbTestConfig.isStartBarGuide()) {
            placement = "startbar1_guide";
        } else {
            placement = "launch_bar";
        }

        // Exceptions while creating or subscribing the request are printed and swallowed; the flag
        // stays false.
        try {
            ApiManager2.create(ServerApi.class).
                    getWxGuideConfig(NewWxConfig.getRequestBody(placement))
                    .observe(new Observer<Response<NewWxConfig>>() {
                        @Override
                        public void onChanged(Response<NewWxConfig> dataResponse) {
                            SharedPrefsHelper spConfig = SharedPrefsHelper.open(context, "sp_config");
                            // Any success with data counts, even when no config matches the
                            // placement.
                            if (dataResponse != null && dataResponse.isSuccess()
                                    && dataResponse.data() != null) {
                                NewWxConfig config = dataResponse.data();
                                WXconfig wxConfig = config.findNewWxConfig(placement);
                                // A matching config is stored as JSON with the caller's time; no
                                // match clears the cached icon and writes false to the switch key.
                                if (wxConfig != null) {
                                    spConfig.putString3("sp_key_activity_icon_info",
                                            new Gson().toJson(wxConfig));
                                    spConfig.putLong3("sp_key_last_get_activity_icon_time", time);
                                } else {
                                    spConfig.putString3("sp_key_activity_icon_info", "");
                                    spConfig.putBoolean2("sp_key_switch_get_activity_icon", false);
                                }
                                // The first-fetch time is written only while it is still 0, so
                                // later fetches keep the original value.
                                long firstTimeGetActivityIconTime = spConfig.getLong("sp_key_first_time_get_activity_icon", 0L);
                                if (firstTimeGetActivityIconTime == 0L) {//第一次
                                    spConfig.putLong3("sp_key_first_time_get_activity_icon", time);
                                }

                                // Set before the refresh so a refresh triggered inside this
                                // callback cannot start another request.
                                activityIconRequested = true;
                                // Only the start-bar test plans rebuild the list right away; in
                                // other cases the new icon appears at the next rebuild.
                                if (AbTestConfig.isStartBarVip() || AbTestConfig.isStartBarAddGroup()
                                        || AbTestConfig.isStartBarGuide()) {
                                    refreshUi();
                                }
                            } else {
                                // A failed or empty response only sets the red-dot key; the cached
                                // icon info is left as it was.
                                spConfig.putBoolean2("sp_key_activity_icon_red_dot", true);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refetchActivityIcon() {
        activityIconRequested = false;
        fetchActivityIcon(System.currentTimeMillis());
    }

    /**
     * Fetches the user's domain status and stores it in sp_config and in BI preset params;
     * buildActivityIconApp and fetchActivityIcon read the stored values.
     */
    public void fetchSyInfo() {
        ApiManager2.create(ServerApi.class).checkWorkWxUser()
            .observe(new Observer<Response<SYBean>>() {
                @Override
                public void onChanged(Response<SYBean> dataResponse) {
                    // A successful response with null data, and any failure, both store false for
                    // the friends flag.
                    if (dataResponse.isSuccess()) {
                        SYBean syBean = dataResponse.data();
                        if (syBean != null) {
                            SharedPrefsHelper.open(context, "sp_config")
                                    .putBoolean2("sp_key_is_sy_friends", syBean.isWxFriends());
                            BiManager.setUserPresetParam("op_user_external_id", syBean.external_userid);
                            BiManager.setUserPresetParam("op_user_union_id", syBean.unionid);
                            BiManager.setUserPresetParam("op_user_account_id", syBean.account_id);
                            BiManager.setUserPresetParam("op_user_corp_id", syBean.corpid);
                            BiManager.setPublicPresetParam("is_domain_user", syBean.has);
                            // Saving corpid here is what lets fetchActivityIcon pick the
                            // launch_bar placement for matching corp ids.
                            SharedPrefsHelper.open(context, "sp_config")
                                    .putString3("sp_key_user_crop_id", syBean.corpid);
                        } else {
                            SharedPrefsHelper.open(context, "sp_config")
                                    .putBoolean2("sp_key_is_sy_friends", false);
                        }
                    } else {
                        SharedPrefsHelper.open(context, "sp_config")
                                .putBoolean2("sp_key_is_sy_friends", false);
                    }

                    // The state-change event is posted under private-domain plans 1 to 5 whether
                    // or not the request succeeded.
                    if (AbTestConfig.isPrivateDomainPlan1() || AbTestConfig.isPrivateDomainPlan2()
                            || AbTestConfig.isPrivateDomainPlan3()
                            || AbTestConfig.isPrivateDomainPlan4() || AbTestConfig.isPrivateDomainPlan5()) {
                        RxBus.getInstance().post("si_yu_state_change");
                    }
                }
            });
    }

    /**
     * When both Wild Rift package variants are in circleTeamApps, removes one of them; lists with
     * only one variant are left unchanged.
     */
    public void removeWildRiftDuplicate() {
        if (circleTeamApps == null) {
            return;
        }
        int wildRiftIndex = -1;
        int wildRiftTWIndex = -1;

        // Scans from the end and stops when the second variant is found, removing that element;
        // [wildrift, x, wildrifttw] loses index 0, the plain variant.
        for (int i = circleTeamApps.size() - 1; i >= 0; i--) {
            CircleTeamAppBean bean = circleTeamApps.get(i);
            if ("com.riotgames.league.wildrift".equals(bean.pkgName)) {
                wildRiftIndex = i;
            } else if ("com.riotgames.league.wildrifttw".equals(bean.pkgName)) {
                wildRiftTWIndex = i;
            }

            if (wildRiftIndex != -1 && wildRiftTWIndex != -1) {
                circleTeamApps.remove(i);
                break;
            }
        }
    }

    /**
     * 谷歌账号 判断是否显示
     *
     * @param accActShow 优惠信息
     */
    public void checkGoogleAccountEntrance(final long accActShow) {
        // The main version never shows this entry, so nothing is posted.
        if (PackageChecker.Companion.getInstance().isMainVersion()) {
            return;
        }

        // Runs on the worker thread because it reads several preference files and may rebuild the
        // list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The top 4 bits carry the type; e.g. (1L << 60) | 1700 gives type 1 (a negative
                // value would sign-extend).
                long type = accActShow >> 60;
                // The mask clears only bit 60, so for the type-1 example above expiredTime becomes
                // 1700; higher type bits are kept.
                long expiredTime = (accActShow & 0xEFFFFFFFFFFFFFFFL);
                LogUtil2.d("MainViewModel", "accActshow : " + type + " expiredTime : " + expiredTime);

                boolean hasAccess =
                        SharedPrefsHelper.open(context, "sp_total_info")
                        .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);

                boolean needShow = false;
                // Coupon plans 1 to 5 ignore the encoded type and decide from access, vouchers,
                // accounts and the 7-day window.
                if (AbTestConfig.isCouponPlan1() || AbTestConfig.isCouponPlan2() || AbTestConfig.isCouponPlan3()
                    || AbTestConfig.isCouponPlan4() || AbTestConfig.isCouponPlan5()) {
                    List local = GSUtil.getAllAccounts();
                    List<CouponBean> vouchers = CouponUtil.getAvailableVouchers(context, "googleAccount");
                    long showTime = SharedPrefsHelper.open(context, "sp_google_coupon_be_bf_test")
                            .getLong("sp_key_timed_discount_show_time", 0L);
                    long currentTime = System.currentTimeMillis() / 1000;
                    // The window is 604800 seconds from the first show; a showTime of 0, which
                    // only plans 1 to 3 ever overwrite, never counts as expired.
                    boolean expired = showTime != 0L && Math.abs(currentTime - showTime) > 60 * 60 * 24 * 7;

                    Map serverGAMap = GSUtil.getServerGoogleAccountCache(context);
                    Log.d("MainViewModel", "initKwaiActivityIcon: showTime=" + showTime + ",currentTime=" + currentTime + ",loginGoogle=" + local.size() + ",buyGoogle=" + serverGAMap);

                    // Shows only with access, at least one googleAccount voucher, an open window,
                    // no local accounts and an empty or missing server cache.
                    if (hasAccess && vouchers.size() > 0 && !expired &&
                            (local.size() == 0) && (serverGAMap == null || serverGAMap.isEmpty())) {
                        needShow = true;
                    }
                } else if ((type == 1L && expiredTime > TimeUtil.getCurrentTime(context))
                        || type == 2L || type == 3L || type == 4L) {
                    if (SwitchConfig.getInstance(context).isSwitcherEnabled() && hasAccess) {
                        needShow = true;
                    }
                } else {
                    // Any other type, or type 1 at or before the current time, stores expiredTime
                    // under the kwai discount key and leaves needShow false.
                    SharedPrefsHelper.open(context, "sp_config")
                            .putLong3("sp_key_kwai_activity_discount", expiredTime);
                }

                // A purchased account or, where user apps are checked, an existing user app hides
                // the entry even when every earlier check passed.
                if (needShow) {
                    boolean bought = SharedPrefsHelper.open(context, "sp_total_info")
                            .getBoolean("sp_key_bought_google_account_down", false);
                    boolean hide = (GameUtil.shouldCheckUserApp() && GSUtil.hasUserApp()) || bought;
                    if (hide) {
                        needShow = false;
                    }
                }

                // The list is rebuilt only when the entry appears or disappears; replacing one
                // non-null entry with another does not trigger a refresh.
                boolean beforeReset = discountApp == null;
                discountApp = needShow ? buildTimedDiscountApp() : null;
                boolean afterReset = discountApp == null;
                if (beforeReset != afterReset) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Must run once before the observers will publish; it returns the built list for the caller to
     * show directly.
     */
    public List<GaltenorAppInfo> loadAppList() {
        List<GaltenorAppInfo> tmp = loadRawApps();
        // A null result is replaced by an empty list so observer code can use appList without null
        // checks; the return value is not replaced.
        appList = tmp != null ? tmp : new ArrayList<>();
        appListLoaded = true;
        return tmp;
    }

    /**
     * Full rebuild path shared by loadAppList and refreshData.
     */
    private List<GaltenorAppInfo> loadRawApps() {
        List<GaltenorAppInfo> apps = appRepository.getAllApps();
        return buildAppList(apps);
    }

    /**
     * Builds the complete list: filtered imports (switch on), repository apps with refreshed
     * update icons, placeholders for type-13 deletions, then ordering and the virtual entries.
     */
    private List<GaltenorAppInfo> buildAppList(List<GaltenorAppInfo> raws) {
        List<GaltenorAppInfo> whiteApps = new ArrayList<>();
        if (userState.isSwitcherEnabled()) {
            // This local appList shadows the field; the field is not touched here.
            List<AppNativeImportWhiteGame> appList = appRepository.getImportWhiteGames();
            removeDeletedImports(appList);
            removeHiddenImports(appList);
            filterImports(appList);
            whiteApps = appRepository.exchangeWhiteGamesToAppInfos(appList, raws);
        }

        // Update flags are set on the repository apps before they are merged, so the icons are
        // correct in the first published list.
        if (!ListUtil.isEmpty(raws)) {
            refreshUpdateIcons(raws);
            whiteApps.addAll(raws);
        }

        GSUtil.removeMarketLocalApps(whiteApps);
        // Only delete records of type 13 become placeholders, matching the deleted-apps observer.
        List<DeleteAppInfo> delInfos = appRepository.getDeletedAppsByType(13);
        appendDeletedApps(whiteApps, delInfos);
        whiteApps = appListProcessor.orderApps(whiteApps);
        // true makes handleRawData add the virtual entries and apply the visibility filters.
        whiteApps = handleRawData(whiteApps, true);
        return whiteApps;
    }

    /**
     * Requires both the switch and loadGpPgDisplay flags, read from the SwitchConfig singleton
     * rather than userState.
     */
    private boolean isUserAllowed() {
        SwitchConfig config = SwitchConfig.getInstance(context);
        return config.isSwitcherEnabled() && config.loadGpPgDisplay();
    }

    /**
     * Builds the virtual entry of type 6 from the config that fetchActivityIcon cached, or returns
     * null when hidden or nothing is cached.
     */
    private GaltenorAppInfo buildActivityIconApp() {
        if (AbTestConfig.isActivityIconHidden()) {
            return null;
        }

        SharedPrefsHelper spConfig = SharedPrefsHelper.open(context, "sp_config");
        boolean isFunPlayRuntime = PackageChecker.Companion.getInstance().isFunPlayRuntime();
        // Hidden for users marked as friends by fetchSyInfo when running in the FunPlay runtime.
        if (spConfig.getBoolean("sp_key_is_sy_friends", false) && isFunPlayRuntime) {
            return null;
        }

        // An empty string, as written when no config matched, yields no entry.
        String info = spConfig.getString("sp_key_activity_icon_info", "");
        WXconfig wxConfig = null;
        if (!TextUtils.isEmpty(info)) {
            wxConfig = new Gson().fromJson(info, WXconfig.class);
        }
        if (wxConfig == null) {
            return null;
        }
        String title = "限时活动";
        // The appid doubles as the entry's package name and mini program id.
        GaltenorAppInfo info1 = buildApp(wxConfig.appid, title, 6);
        info1.miniProgramId = wxConfig.appid;
        info1.jumpType = wxConfig.jumpType;
        info1.qrcode = wxConfig.qrcode;
        info1.deeplink = wxConfig.deeplink;
        info1.qrCodeTitle = wxConfig.title;
        info1.qrCodeDesc = wxConfig.desc;
        info1.setIconPath(wxConfig.icon);

        int dataName;
        String reportDesc = null;
        // jumpType 0 reports data 0 and jumpType 1 reports data 5; other jump types build the
        // entry without a report.
        switch (info1.jumpType) {
            case 0:
                reportDesc = "启动页展示icon推广(跳转微信公众号)";
                dataName = 0;
                break;
            case 1:
                reportDesc = "显示“跳转h5页面，页面中点击推广按钮后发送微信一次性订阅消息”的按钮";
                dataName = 5;
                break;
            default:
                dataName = -1;
                break;
        }
        // The event is reported on every call that builds the entry, so each full rebuild reports
        // it again.
        if (dataName != -1 && !TextUtils.isEmpty(reportDesc)) {
            StatisticsManager2.getInstance().reportEvent(context, 163000, dataName, reportDesc);
        }

        return info1;
    }

    /**
     * Converts team beans to virtual entries of type 8, skipping packages for which
     * CircleMsgRepository returns an id of 0 or less.
     */
    private List<GaltenorAppInfo> buildCircleTeamApps(List<CircleTeamAppBean> teamAppBeans) {
        if (ListUtil.isEmpty(teamAppBeans)) {
            return null;
        }
        List<GaltenorAppInfo> circleApps = new ArrayList<>();
        for (CircleTeamAppBean bean : teamAppBeans) {
            int appId = CircleMsgRepository.getAppIdByPkg(bean.pkgName);
            if (appId > 0) {
                GaltenorAppInfo app = buildApp(bean.pkgName, bean.appName, 8);
                app.appName = bean.appName;
                // The stored circle id comes from the bean, not from the id looked up above, which
                // only serves as a filter.
                app.game_circle_app_id = bean.appId;
                app.setIconPath(bean.apkIcon);
                circleApps.add(app);
            }
        }
        return circleApps;
    }

    /**
     * Builds the discount entry of type 11; the test plan picks the label string, the top drawable
     * stored in virtualIconId and the corner icon.
     */
    private GaltenorAppInfo buildTimedDiscountApp() {
        String title = context.getString(R.string.timed_discount);
        int labelRes = R.string.timed_discount;
        int top;
        int tipIcon;
        // Plans are checked in order 1 to 5; with none active, the label stays timed_discount and
        // both drawables are 0.
        if (AbTestConfig.isDiscountEntryPlan1()) {
            labelRes = R.string.game_depends;
            top = R.drawable.gacc_in_game_area;
            tipIcon = 0;
        } else if (AbTestConfig.isDiscountEntryPlan2()) {
            labelRes = R.string.google_depends;
            top = R.drawable.game_area;
            tipIcon = 0;
        } else if (AbTestConfig.isDiscountEntryPlan3()) {
            labelRes = R.string.game_depends;
            top = R.drawable.gacc_get_in_game_area;
            tipIcon = 0;
        } else if (AbTestConfig.isDiscountEntryPlan4()) {
            labelRes = R.string.bind_game_data;
            top = R.drawable.gacc_in_game_area;
            tipIcon = 0;
        } else if (AbTestConfig.isDiscountEntryPlan5()) {
            labelRes = R.string.bind_game_data;
            top = R.drawable.gacc_in_game_area;
            tipIcon = R.drawable.ga_discount;
        } else {
            top = 0;
            tipIcon = 0;
        }

        // The localized title is passed as the entry's package name.
        return buildAppInfo(title, context.getString(labelRes), 11, top, tipIcon);
    }

    /**
     * Shows the Google FW entry of type 10 only when SIM is allowed, the plugin is available and
     * the current time is before the stored end time.
     */
    private GaltenorAppInfo buildGoogleFwApp() {
        boolean showGoogleFw = false;
        if (SwitchConfig.getInstance(context).isSimAllowedEnabled() && !PluginUtil.isPluginUnavailable(context)) {
            long endTime = SharedPrefsHelper.open(context, "last_app_and_count").getLong("START_APP_SEVEN_DAY", 0L);
            // A missing end time reads as 0, which the second check rejects explicitly.
            showGoogleFw = System.currentTimeMillis() < endTime && endTime > 0L;
        }
        return !showGoogleFw ? null : buildAppByStringRes("google.fw.state", R.string.google_fw, 10);
    }

    /**
     * Shows the new-user course entry of type 12 while the test flag and switch are on and the
     * stored end time lies in the future.
     */
    private GaltenorAppInfo buildNewUserApp() {
        final String LAST_TIME_NEW_PEOPLE = "sp_key_game_new_user_end_time";
        boolean showNewApp = false;
        if (AbTestConfig.isNewUserCourseEnabled(context) && userState.isSwitcherEnabled()) {
            long endTime = SharedPrefsHelper.open(context, "extractInfo").getLong(LAST_TIME_NEW_PEOPLE, 0L);
            // A missing end time reads as 0, so the entry stays hidden.
            showNewApp = System.currentTimeMillis() < endTime;
        }

        return !showNewApp ? null : buildAppByStringRes("com.op.new.user", R.string.new_people_course, 12);
    }

    private GaltenorAppInfo buildAppByStringRes(String pkg, int labelRes, int virtualType) {
        String label = context.getString(labelRes);
        return buildApp(pkg, label, virtualType);
    }

    private GaltenorAppInfo buildApp(String pkg, String label, int virtualType) {
        return buildAppInfo(pkg, label, virtualType, 0, 0);
    }

    /**
     * Common factory for virtual entries: package, label and virtual type, plus virtualIconId and
     * topRightIcon, which are 0 unless given.
     */
    private GaltenorAppInfo buildAppInfo(String pkg, String label, int virtualType, int extraTag, int extraTipRes) {
        GaltenorAppInfo newUser = new GaltenorAppInfo(context);
        newUser.appPackageName = pkg;
        newUser.appName = label;
        newUser.virtual_DisPlay_Icon_Type = virtualType;
        newUser.virtualIconId = extraTag;
        newUser.topRightIcon = extraTipRes;
        return newUser;
    }

    /**
     * Quits the worker looper so the thread ends with the ViewModel; tasks already queued are
     * discarded and later posts are not run.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (handler.getLooper() != null) {
            handler.getLooper().quit();
        }
    }

    /**
     * Payload posted by AppLiveData: the list plus hints for how the UI should apply it.
     */
    class AppListEvent {
        List<GaltenorAppInfo> apps;
        boolean fromCache = false;
        /**
         * Set only by postFlaggedList, whose list holds just the apps whose update icon changed.
         */
        boolean forceRefresh = false;
        /**
         * UI delay in milliseconds: 80 for an unchanged count, 0 when the count changed or for
         * flagged updates.
         */
        int delay;

        AppListEvent(List<GaltenorAppInfo> list) {
            this.apps = list;
        }
    }

    /**
     * Central publisher; observers only ever receive AppListEvent values through this object.
     */
    class AppLiveData extends MutableLiveData<AppListEvent> {
        /**
         * Starts true so the first activation, when the screen first observes, does not trigger an
         * extra rebuild.
         */
        boolean skipNextActive = true;

        /**
         * Publishes a full list and makes it the new appList baseline used by later diffs.
         */
        public void updateAppList(List<GaltenorAppInfo> infos) {
            // An empty or null list is dropped unless the test config allows showing an empty
            // list.
            if (ListUtil.isEmpty(infos) && !AbTestConfig.allowEmptyAppList()) {
                return;
            }

            // E.g. the previous list had 5 entries and this one has 6, so the delay drops to 0;
            // with 5 again it stays 80.
            int delay = 80;
            if (appList != null && appList.size() != infos.size()) {
                delay = 0;
            }
            // Assigned before postValue so the worker thread diffs against this list even before
            // observers receive it.
            appList = infos;
            AppListEvent event = new AppListEvent(infos);
            event.delay = delay;

            postValue(event);
        }

        /**
         * Pushes a partial list of changed apps without replacing appList; empty input posts
         * nothing.
         */
        public void postFlaggedList(List<GaltenorAppInfo> apps) {
            if (ListUtil.isEmpty(apps)) {
                return;
            }
            AppListEvent event = new AppListEvent(apps);
            event.forceRefresh = true;
            event.delay = 0;

            postValue(event);
        }

        /**
         * Each later activation, such as returning to the screen, rebuilds the full list on the
         * worker thread to pick up changes made while inactive.
         */
        @Override
        protected void onActive() {
            super.onActive();
            if (skipNextActive) {
                skipNextActive = false;
                return;
            }
            LogUtil2.d("MainViewModel", String.format("AppLiveData/onActive:thread(%s)", Thread.currentThread().getName()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }

    /**
     * Mutable holder posted through progressLiveData: an integer percentage and the size string
     * set when the download info arrives.
     */
    public static class DownloadProgress {
        int progress;
        String size;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}

/*
 * Keeps an in-memory map of user-installed, non-system apps keyed by package name. The map is
 * filled from the package manager, from a JSON cache file in the app's files directory and from a
 * server lookup, and is turned into ordered lists for the add-game screen. refresh restores cached
 * entries, rescans the device, merges server data, rewrites the cache and then passes the result
 * to the game-type check. The add and remove callbacks repeat smaller parts of this on an IO
 * thread. getLocalApplications and getLocalInstalledPackages serve the cache instead of querying
 * the device while the last read time in shared preferences is under seven days old.
 */
package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.request.NativeAppRequest;
import com.galtenor.kxqp.api.response.NativeAppResponse;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.ReviseAppStatusHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.search.model.SearchModels;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.vip.StreamCopier;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.StartPageGame;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NativeAppRepository {

    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a half-built instance.
     */
    private static volatile NativeAppRepository instance;

    /**
     * Holds the application context when one exists, so the singleton does not keep whatever
     * Context first reached getInstance.
     */
    private Context context;

    /**
     * Created lazily by getGson and reused for every read and write of the cache file.
     */
    private Gson gson;
    /**
     * Guards native_app_list.json: writes exclude each other and exclude reads, so a load never
     * sees a half-written file.
     */
    private final ReadWriteLock fileLock = new ReentrantReadWriteLock();
    private final Lock fileReadLock = fileLock.readLock();
    private final Lock fileWriteLock = fileLock.writeLock();

    /**
     * The read side is held while the map is copied and sorted in getNativeAppInfoList.
     */
    private final ReadWriteLock appMapLock = new ReentrantReadWriteLock();
    private final Lock appMapReadLock = appMapLock.readLock();
    private final Lock appMapWriteLock = appMapLock.writeLock();

    /**
     * Keyed by package name. Entries are changed in place by fillNativeAppInfo and
     * restoreAppInfos, so lists handed out hold these same objects.
     */
    private Map<String, NativeAppInfo> nativeAppInfos = new ConcurrentHashMap<>();

    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000. isCacheFresh treats the last
     * device read as current while it is less than this old.
     */
    private final long cacheExpireMillis = 7 * (24 * 60 * 60 * 1000L);

    private NativeAppRepository(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * Any later call returns the first instance and ignores its Context argument.
     */
    public static NativeAppRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAppRepository.class) {
                if (instance == null) {
                    instance = new NativeAppRepository(context);
                }
            }
        }
        return instance;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Returns a new list, but its elements are the live map entries. Entries reporting isNull are
     * dropped and the rest are sorted ascending by order; for example, orders 3, 1, 2 come back as
     * 1, 2, 3.
     */
    public List<NativeAppInfo> getNativeAppInfoList() {
        List<NativeAppInfo> result = new ArrayList<>();
        appMapReadLock.lock();
        try {
            for (NativeAppInfo info : nativeAppInfos.values()) {
                if (info.isNull()) {
                    continue;
                }
                result.add(info);
            }
            Collections.sort(result, new Comparator<NativeAppInfo>() {
                @Override
                public int compare(NativeAppInfo o1, NativeAppInfo o2) {
                    return compareByOrder(o1, o2);
                }

                public int compareByOrder(NativeAppInfo o1, NativeAppInfo o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            });
        } finally {
            appMapReadLock.unlock();
        }
        return result;
    }

    /**
     * Builds the add-game list from the ordered entries and drops two kinds. The first is entries
     * marked verified by restoreAppInfos whose game type GameTypeHelper accepts as main type 134;
     * the second is entries with no icon path. Server-side fields (order, game type, attr,
     * accelerate, labels) are copied onto each bean.
     */
    public List<AddGameBean> getAddGameList2() {
        List<NativeAppInfo> nativeAppInfoList = getNativeAppInfoList();
        LogUtil2.d("NativeAppRepository", "getAddGameList/nativeAppInfoList: "+nativeAppInfoList);
        List<AddGameBean> addGameBeanList = new ArrayList<>();
        for (NativeAppInfo nativeAppInfo : nativeAppInfoList) {
            //已经核查
            if (nativeAppInfo.isVerify()
                    && GameTypeHelper.getInstance().isMainType134(nativeAppInfo.getGameType(), context)) {
                continue;
            }
            if (TextUtils.isEmpty(nativeAppInfo.getIconPath())) {
                LogUtil2.i("NativeAppRepository", "NativeAppRepository/getAddGameList() filter/nativeAppInfo:" + nativeAppInfo);
                continue;
            }
            AddGameBean bean = new AddGameBean(nativeAppInfo.getVersionCode(), nativeAppInfo.getVersionName(), nativeAppInfo.getFlag(), nativeAppInfo.getPkgName(), nativeAppInfo.getAppName(), nativeAppInfo.getIconPath());
            bean.order = nativeAppInfo.getOrder();
            bean.setGameType(nativeAppInfo.getGameType());
            bean.setAttr(nativeAppInfo.getAttr());
            bean.setAccelerate(nativeAppInfo.getAccelerate());
            bean.setLabels(nativeAppInfo.getLabel());
            addGameBeanList.add(bean);
        }
        return addGameBeanList;
    }

    /**
     * Synchronized, so two scans never walk the package list at the same time. With cacheFirst,
     * the list comes from getLocalApplications, which may answer from the cache file. Otherwise
     * the device is queried, but only when AppListHelper allows reading the app list and the
     * installed-apps permission is held.
     */
    private synchronized void scanNativeApp(boolean cacheFirst) {
        Log.d("NativeAppRepository", "scanNativeApp/cacheFirst "+cacheFirst);
        List<ApplicationInfo> listApplication = null;
        // A cache-first scan does not consult AppListHelper; only a device scan is gated by it.
        if (!cacheFirst && !AppListHelper.canReadAppList(context, false, null)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        if (cacheFirst) {
            listApplication = getLocalApplications(context, cacheFirst);
        } else {
            try {
                if (PermissionHelper.hasInstalledAppsPermission(context)) {
                    listApplication = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                    // The preload flag comes from GSUtil.needClearCache and is handed to
                    // PackageManagerHelper right after each fresh query, here and again in the
                    // sort fallback below.
                    boolean preLoad = GSUtil.needClearCache(context);
                    PackageManagerHelper.getInstance(context).preLoadPackage(preLoad);
                    String mm = com.android.app.util.device.DeviceInfoUtil.getManufacturer();
                    // If the lower-cased maker name equals "meizu" and the installed list
                    // came back empty, uids are probed one by one instead.
                    if (mm.toLowerCase().equals("meizu") && (listApplication != null && listApplication.size() == 0)) {
                        listApplication = getApplicationsByUid(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null list, from a failed query or a missing permission, ends the scan without touching
        // the map.
        if (listApplication == null) {
            return ;
        }

        try {
            // Sorting by display label makes the merge, and so the icon saving, run in label
            // order. If the comparator throws IllegalArgumentException, the list is read again and
            // left unsorted; without the permission, the existing list is used as it is.
            Collections.sort(listApplication, new ApplicationInfo.DisplayNameComparator(pm));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (PermissionHelper.hasInstalledAppsPermission(context)) {
                listApplication = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                boolean preLoad = GSUtil.needClearCache(context);
                PackageManagerHelper.getInstance(context).preLoadPackage(preLoad);
            }
        }
        Log.d("NativeAppRepository", "scanNativeApp/for putMap "+cacheFirst);
        putApplicationInfos(pm, listApplication);
    }

    /**
     * Adds or updates a map entry for every app that passes shouldSkipApp with the installed
     * check. An icon is written to the per-package icon path only when no file exists there yet,
     * so existing icons are not redrawn on every scan.
     */
    private void putApplicationInfos(PackageManager pm, List<ApplicationInfo> listApplication) {
        for (ApplicationInfo info: listApplication) {
            String pkgname = info.packageName;
            if (shouldSkipApp(info, true)) {
                continue;
            }
            NativeAppInfo nativeAppInfo = getOrCreateNativeAppInfo(pkgname);
            fillNativeAppInfo(info, context, nativeAppInfo);
            File file = new File(nativeAppInfo.getIconPath());
            if (!file.exists()) {
                AddGameUtil.saveAppIcon(context, pm, info, nativeAppInfo.getIconPath());
            }
        }
    }

    /**
     * Holding the map's monitor makes the lookup and the insert one step, so two threads adding
     * the same package share one NativeAppInfo instead of one replacing the other.
     */
    private NativeAppInfo getOrCreateNativeAppInfo(String pkgname) {
        synchronized (nativeAppInfos) {
            NativeAppInfo nativeAppInfo = getNativeAppInfo(pkgname);
            if (nativeAppInfo == null) {
                nativeAppInfo = new NativeAppInfo();
                nativeAppInfo.setPkgName(pkgname);
                nativeAppInfos.put(pkgname, nativeAppInfo);
            }
            return nativeAppInfo;
        }
    }

    public NativeAppInfo getNativeAppInfo(String pkgname) {
        return nativeAppInfos.get(pkgname);
    }

    /**
     * Overwrites the device-derived fields of the entry and leaves server fields such as order and
     * game type alone. If the package info lookup throws, including on a null result, version code
     * stays 0, version name stays empty, uid stays 0 and the APK path list stays empty. Flags,
     * label and icon path are still set in that case.
     */
    private void fillNativeAppInfo(ApplicationInfo info, Context context, NativeAppInfo nativeAppInfo) {
        PackageManager pm = context.getPackageManager();;
        String pkgname = info.packageName;
        int appFlag = info.flags;
        String appName = info.loadLabel(pm).toString();
        int versionCode = 0;
        String versionName = "";
        // The icon path comes from the package name alone, so it is known before any icon file
        // exists.
        String iconPath = PathUtil.getIconPath(context, pkgname);
        List<String> apkPaths = new ArrayList<>();
        int appUid = 0;
        try {
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativeInfoPackageInfoDuringInit(pkgname, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            appUid = info.uid;
            String sourceDir = info.sourceDir;

            // The list holds the base APK first and then each non-empty split APK in array order;
            // for example, a base plus two splits gives three paths.
            if (!TextUtils.isEmpty(sourceDir)) {
                apkPaths.add(sourceDir);
            }
            String[] splitDirs = info.splitSourceDirs;
            if (splitDirs != null && splitDirs.length > 0) {
                for (String split: splitDirs) {
                    if (!TextUtils.isEmpty(split)) {
                        apkPaths.add(split);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nativeAppInfo.setPkgName(pkgname);
        nativeAppInfo.setFlag(appFlag);
        nativeAppInfo.setUid(appUid);
        nativeAppInfo.setApkPath(apkPaths);
        nativeAppInfo.setVersionCode(versionCode);
        nativeAppInfo.setVersionName(versionName);
        nativeAppInfo.setAppName(appName);
        nativeAppInfo.setIconPath(iconPath);
        nativeAppInfo.setDependGS(GameUtil.getIntance().hasGmsMetaData(pkgname, this.context));
    }

    /**
     * Returns true for apps to leave out: system apps, and apps not installed (checked only when
     * checkInstalled is set). It also excludes this app's own package, any package whose name
     * contains it or is contained in it, and packages PluginUtil marks as assisted.
     */
    private boolean shouldSkipApp(ApplicationInfo info, boolean checkInstalled) {
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            return true;
        }
        if (checkInstalled && !GSUtil.isPackageInstalledDuringInit(context, info.packageName)) {
            return true;
        }
        String pkgname = info.packageName;
        // The substring match runs in both directions: with own package com.example.app, both
        // com.example.app.extra and com.example are skipped.
        boolean isContaining = context.getPackageName().contains(pkgname) || pkgname.contains(context.getPackageName());
        if (isContaining) {
            return true;
        }
        if (PluginUtil.isAssistedPackage(pkgname)){
            return true;
        }
        return false;
    }

    /**
     * The order of steps matters. Cached entries are restored first so that server fields and the
     * verified flag survive, and the scan then adds newly installed apps. The server request sends
     * the map's keys, so it must follow the scan to cover those new packages, and the save then
     * writes the merged result.
     */
    public void refresh(boolean cacheFirst) {
        List<NativeAppInfo> cachedNativeAppInfo = loadNativeAppListFromFile();
        restoreAppInfos(cachedNativeAppInfo);

        scanNativeApp(cacheFirst);

        List<NativeAppInfo> fetchedNativeAppInfo = requestNativeAppList();
        restoreAppInfos(fetchedNativeAppInfo);

        saveNativeAppListToFile();

        // The read time is stored only after a real device scan, so a cache-first refresh does not
        // extend the seven-day window.
        if (!cacheFirst) {
            saveReadTime();
        }
        syncAddGameList();
    }

    
    /**
     * Records when the device was last read; isCacheFresh compares the current time against this
     * value.
     */
    private void saveReadTime() {
        Long nowTime = System.currentTimeMillis();
        SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_read_app_time", nowTime.longValue());

    }

    /**
     * Skips the GameTypeHelper call when no entry survives the filters in getAddGameList2.
     */
    private void syncAddGameList() {
        List<AddGameBean> addGameBeanList = getAddGameList2();
        Log.d("NativeAppRepository", "pullOther size : " + addGameBeanList.size());
        if (addGameBeanList.size() < 1) {
            return;
        }
        GameTypeHelper.getInstance().checkNativeGameType(context.getApplicationContext(), addGameBeanList);
    }

    /**
     * Does nothing until the map holds at least one entry, so no package is added before a first
     * scan or restore has filled it. On an IO thread, it fills the entry, saves a missing icon and
     * merges server data for every known package. It then rewrites the cache, notifies listeners
     * through RxBus and updates the community info.
     */
    public void onNativeAppAdded2(String packageName) {
        LogUtil2.i("NativeAppRepository", "NativeAppRepository/onNativeAppAdded() called");
        if (nativeAppInfos.size() <= 0) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(packageName, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    return;
                }
                if (shouldSkipApp(info, true)) {
                    return;
                }
                NativeAppInfo nativeAppInfo = getOrCreateNativeAppInfo(packageName);
                fillNativeAppInfo(info, context, nativeAppInfo);
                File file = new File(nativeAppInfo.getIconPath());
                if (!file.exists()) {
                    AddGameUtil.saveAppIcon(context, pm, info, nativeAppInfo.getIconPath());
                }

                // The request carries all known packages, not only the new one, so other entries
                // can change here too.
                List<NativeAppInfo> fetchedNativeAppInfo = requestNativeAppList();
                restoreAppInfos(fetchedNativeAppInfo);
                saveNativeAppListToFile();

                syncAddGameList();
                GSUtil.loadWhiteNativeInfos(context);
                RxBus.getInstance().post(new SearchModels.AppItem(nativeAppInfo, "added_package"));

                refreshCommunityInfo(packageName);
            }
        });
    }

    /**
     * Runs on an IO thread and first drops the package from PackageManagerHelper. For a package
     * GameTypeHelper reports as main8 whose recorded path in AppRepository still exists, the task
     * stops there and keeps the native entry and the cache. Otherwise the AppRepository record of
     * a main8 package is removed too.
     */
    public void onNativeAppRemoved2(String packageName) {
        LogUtil2.i("NativeAppRepository", "NativeAppRepository/onNativeAppRemoved() called with: thread = 【" + Thread.currentThread() +
                "】, packageName = 【" + packageName + "】");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                PackageManagerHelper.getInstance(context).removeNativePackageInfo(packageName);

                if (GameTypeHelper.getInstance().isMain8(packageName)) {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(packageName);
                    boolean hasFile = info != null && !TextUtils.isEmpty(info.getPath()) && new File(info.getPath()).exists();
                    if (hasFile) {
                        return;
                    }
                    AppRepository.getInstance(context).removeApp(packageName);
                }
                // The removed entry is null when the package was never tracked, and it is posted
                // to RxBus as it is.
                NativeAppInfo deleted = nativeAppInfos.remove(packageName);
                saveNativeAppListToFile();
                RxBus.getInstance().post(new SearchModels.AppItem(deleted, "removed_package"));

                // A start-page platform registered under the same package is deleted as well.
                StartPageGame platform = AppRepository.getInstance(context).getPlatform(packageName);
                if (platform != null) {
                    AppRepository.getInstance(context).deletePlatform(platform.packageName);
                }
                GSUtil.loadWhiteNativeInfos(context);
            }
        });
    }

    private void refreshCommunityInfo(String packageName) {
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
        ReviseAppStatusHelper.updateAppInfoIfNeed(context, appInfo);
    }

    /**
     * Merges a list from the cache file or from the server into the map; a null or empty list
     * changes nothing. Only packages still installed, resolvable and not skipped are kept. Each
     * kept entry has its device fields refreshed, then takes accelerate, order, attr, game type
     * and label from the given item and is marked verified.
     */
    private void restoreAppInfos(List<NativeAppInfo> nativeAppInfoList) {
        if (ListUtil.isEmpty(nativeAppInfoList)) {
            return;
        }
        for (NativeAppInfo nativeAppInfo : nativeAppInfoList) {
            if (!GSUtil.isPackageInstalledDuringInit(context, nativeAppInfo.getPkgName())) {
                continue;
            }
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(nativeAppInfo.getPkgName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (applicationInfo == null || shouldSkipApp(applicationInfo, true)) {
                continue;
            }
            NativeAppInfo appInfo = getOrCreateNativeAppInfo(nativeAppInfo.getPkgName());
            fillNativeAppInfo(applicationInfo, context, appInfo);

            appInfo.setAccelerate(nativeAppInfo.getAccelerate());
            appInfo.setOrder(nativeAppInfo.getOrder());
            appInfo.setAttr(nativeAppInfo.getAttr());
            appInfo.setGameType(nativeAppInfo.getGameType());
            appInfo.setLabel(nativeAppInfo.getLabel());

            appInfo.setVerify(true);
        }
    }

    /**
     * Reads every installed package with meta-data, signatures and providers, updates the map from
     * them and passes the same list to PackageManagerHelper. It writes neither the cache file nor
     * the read time.
     */
    public void refreshInstalledPackages() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES|
                PackageManager.GET_META_DATA|PackageManager.GET_SIGNATURES|PackageManager.GET_PROVIDERS);
        scanPackageInfos(installedPackages);
        PackageManagerHelper.getInstance(context).refreshPackageInfoList(installedPackages);
    }

    /**
     * A null or empty map changes nothing; otherwise only the in-memory entries are updated, not
     * the cache file.
     */
    public void refreshPackageInfos(Map<String, PackageInfo> fastLoadPckMap) {
        if (ListUtil.isEmpty(fastLoadPckMap)) {
            return;
        }
        scanPackageInfos(fastLoadPckMap.values());
    }

    /**
     * True when the cache file is missing, fails to read, or holds no entries. It reads and parses
     * the whole file to decide.
     */
    public boolean isCacheEmpty() {
        List<NativeAppInfo> nativeAppInfoList = loadNativeAppListFromFile();
        return ListUtil.isEmpty(nativeAppInfoList);
    }

    /**
     * Passes false for the installed check, so only the system flag, own-package and
     * assisted-package rules filter these packages.
     */
    private void scanPackageInfos(Collection<PackageInfo> packageInfoCollection) {
        if (ListUtil.isEmpty(packageInfoCollection)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (PackageInfo pkgInfo : packageInfoCollection) {
            ApplicationInfo info = pkgInfo.applicationInfo;
            if (shouldSkipApp(info, false)) {
                continue;
            }
            NativeAppInfo nativeAppInfo = getOrCreateNativeAppInfo(pkgInfo.packageName);
            fillNativeAppInfo(info, context, nativeAppInfo);
            File file = new File(nativeAppInfo.getIconPath());
            if (!file.exists()) {
                AddGameUtil.saveAppIcon(context, pm, info, nativeAppInfo.getIconPath());
            }
        }
    }

    /**
     * Serializes the sorted, non-null entries under the write lock and replaces the whole file
     * content. An empty map leaves the existing file as it is.
     */
    private void saveNativeAppListToFile() {
        Log.d("NativeAppRepository", "NativeAppRepository/saveLocalAppToFile()");
        List<NativeAppInfo> infoList = getNativeAppInfoList();
        if (ListUtil.isEmpty(infoList)) {
            return;
        }
        fileWriteLock.lock();
        try {
            String result = getGson().toJson(infoList, new TypeToken<List<NativeAppInfo>>(){}.getType());
            LogUtil2.i("NativeAppRepository", "NativeAppRepository/saveLocalAppToFile() : thread = 【" + Thread.currentThread() +
                    "】, result = 【" + result + "】");
            File file = new File(context.getFilesDir(), "native_app_list.json");
            FileOutputStream fos = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(result);
                bw.flush();
                bw.close();
                // The has-read flag in shared preferences is set only after the write has gone
                // through without an IOException.
                SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_has_read_ app_time", true);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("NativeAppRepository", "NativeAppRepository/saveLocalAppToFile:" + e.toString());
            } finally {
                StreamCopier.closeQuietly(fos);
            }
        } finally {
            fileWriteLock.unlock();
        }
    }

    /**
     * Sends every known package name and returns the server's list, waiting for the response on
     * the calling thread. It returns null when the map is empty, when the call yields nothing, or
     * when the response has no data; restoreAppInfos treats null as nothing to merge.
     */
    private List<NativeAppInfo> requestNativeAppList() {
        List<String> list = new ArrayList<>(nativeAppInfos.keySet());
        if (ListUtil.isEmpty(list)) {
            return null;
        }
        NativeAppRequest request = new NativeAppRequest();
        request.setAppList(list);
        ResponseCallExecutor<NativeAppResponse> executor = new ResponseCallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().createDefaultApi(context).fetchNativeAppList(request));
        ResponseData<NativeAppResponse> response = executor.execute2();
        if (response == null || response.data == null) {
            return null;
        }
        return response.data.getList();
    }

    /**
     * Returns an empty list when the file is missing or when reading or parsing throws. The read
     * lock is taken only after the existence check and waits for any write in progress.
     */
    private List<NativeAppInfo> loadNativeAppListFromFile() {
        List<NativeAppInfo> dataList = new ArrayList<>();
        File file = new File(context.getFilesDir(), "native_app_list.json");
        if (file.exists()) {
            fileReadLock.lock();
            InputStreamReader is = null;
            try {
                StringBuilder result = new StringBuilder();
                is = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
                BufferedReader br = new BufferedReader(is);
                String s = null;
                // Line breaks are dropped while joining; the file is written as a single JSON
                // string, so parsing is unaffected.
                while ( (s = br.readLine()) != null) {
                    result.append(s);
                }
                dataList = getGson().fromJson(result.toString(), new TypeToken<List<NativeAppInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamCopier.closeQuietly(is);
                fileReadLock.unlock();
            }
        }
        return dataList;
    }

    public String getAppValue(String packageName, String message) {
        return StringUtils.digestHex(PluginUtil.getSignStr(context, message, packageName));
    }

    /**
     * Synchronized on the same monitor as scanNativeApp, which calls it while already holding that
     * monitor. While the read time is fresh and the cache file has entries, it returns bare
     * ApplicationInfo objects holding only package name and flags, without querying the package
     * manager.
     */
    public synchronized List<ApplicationInfo> getLocalApplications(
            Context context, boolean isSafeMode) {
        boolean cacheFirst = isCacheFresh();
        Log.d("NativeAppRepository", "getLocalApplications cacheFirst : " + cacheFirst);
        boolean hasReadAppTime = SharedPrefsHelper.open(this.context, "sp_config")
                .getBoolean("sp_key_has_read_ app_time", false);
        List<ApplicationInfo> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        int size = 0;
        if (cacheFirst) {
            List<NativeAppInfo> infoList = loadNativeAppListFromFile();
            if (!ListUtil.isEmpty(infoList)) {
                for (NativeAppInfo info : infoList) {
                    try {
                        ApplicationInfo applicationInfo = new ApplicationInfo();
                        applicationInfo.packageName = info.getPkgName();
                        applicationInfo.flags = info.getFlag();
                        appList.add(applicationInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return appList;
            }
        }
        //如果cacheFirst为false，或需要更新app数据或完全没数据
        if (!(cacheFirst && hasReadAppTime)) {
            if (PermissionHelper.hasInstalledAppsPermission(this.context)) {
                try {
                    appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        size = (appList == null ? 0 : appList.size());
        // A non-empty device result is merged into the map, written to the cache file and stamped
        // as the new read time.
        if (size > 0) {
            putApplicationInfos(pm, appList);
            saveNativeAppListToFile();
            saveReadTime();
        }
        LogUtil2.e("NativeAppRepository", "getLocalApplications cacheFirst : " + cacheFirst + " size : " + size);
        return appList;
    }

    /**
     * Works like getLocalApplications but returns PackageInfo. From the cache, each entry becomes
     * a PackageInfo with the cached version code and name plus a live ApplicationInfo; packages
     * whose lookup returns null or throws are dropped. A fresh device read is also handed to
     * PackageManagerHelper before being merged, saved and time-stamped.
     */
    public synchronized List<PackageInfo> getLocalInstalledPackages(
            Context context, boolean isSafeMode) {
        List<PackageInfo> result = new ArrayList<>();
        boolean cacheFirst = isCacheFresh();
        Log.d("NativeAppRepository", "getLocalInstalledPackages readCache : " + cacheFirst);
        boolean hasReadAppTime = SharedPrefsHelper.open(this.context, "sp_config")
                .getBoolean("sp_key_has_read_ app_time", false);
        PackageManager pm = context.getPackageManager();
        int size = 0;

        if (cacheFirst) {
            List<NativeAppInfo> infoList = loadNativeAppListFromFile();
            if (!ListUtil.isEmpty(infoList)) {
                for (NativeAppInfo info : infoList) {
                    try {
                        PackageInfo item = new PackageInfo();
                        ApplicationInfo applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(info.getPkgName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                        if (applicationInfo != null) {
                            item.packageName = info.getPkgName();
                            item.versionCode = info.getVersionCode();
                            item.versionName = info.getVersionName();
                            item.applicationInfo = applicationInfo;
                            result.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }

        try {
            if (!(cacheFirst && hasReadAppTime)) {
                if (PermissionHelper.hasInstalledAppsPermission(this.context)) {
                    result = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES|
                            PackageManager.GET_META_DATA|PackageManager.GET_SIGNATURES|PackageManager.GET_PROVIDERS);
                    PackageManagerHelper.getInstance(this.context).refreshPackageInfoList(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        size = (result == null ? 0:result.size());
        if (size > 0) {
            putPackageInfos(pm, result);
            saveNativeAppListToFile();
            saveReadTime();
        }
        LogUtil2.e("NativeAppRepository", "getLocalInstalledPackages readCache : " + cacheFirst + " size : " + size);
        return result;
    }

    /**
     * Same merge as putApplicationInfos, but it takes the ApplicationInfo from each PackageInfo; a
     * null or empty list changes nothing.
     */
    private void putPackageInfos(PackageManager pm, List<PackageInfo> listApplication) {
        if (ListUtil.isEmpty(listApplication)) {
            return;
        }
        for (PackageInfo pkgInfo: listApplication) {
            String pkgname = pkgInfo.packageName;
            if (shouldSkipApp(pkgInfo.applicationInfo, true)) {
                continue;
            }
            NativeAppInfo nativeAppInfo = getOrCreateNativeAppInfo(pkgname);
            fillNativeAppInfo(pkgInfo.applicationInfo, context, nativeAppInfo);
            File file = new File(nativeAppInfo.getIconPath());
            if (!file.exists()) {
                AddGameUtil.saveAppIcon(context, pm, pkgInfo.applicationInfo, nativeAppInfo.getIconPath());
            }
        }
    }

    /**
     * Probes each uid from 10000 to 19999 inclusive, 10,000 lookups over the uid range Android
     * gives to installed apps, and collects every non-system package found. A failing single
     * lookup is logged and skipped; any other exception ends the probe and returns what was found
     * so far.
     */
    private List<ApplicationInfo> getApplicationsByUid(Context context) {
        List<ApplicationInfo> listApplication = new ArrayList<>();
        int start = 10000;
        int end = 19999;
        try {
            for (int i = start; i <= end; i++) {
                PackageManager pm = context.getPackageManager();
                String[] pkgNames = pm.getPackagesForUid(i);
                if (pkgNames == null || pkgNames.length == 0) {
                    continue;
                }
                for (int m = 0; m < pkgNames.length; m++) {
                    try {
                        ApplicationInfo info = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(pkgNames[m],
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                        if (info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            listApplication.add(info);
                        }
                    } catch (Exception e) {
                        Log.d("NativeAppRepository", "failed in pmGetApplication :  " + e.getMessage());
                    }

                }
            }
        } catch (Exception e) {
            Log.d("NativeAppRepository", "failed in pmGetApplication2 : " + e.getMessage());
        }
        return listApplication;
    }

    /**
     * @Description: 通过对比时间来判定数据是否已经过期需要刷新
     * @Title: isCacheFresh
     * @Return boolean true 没有过期，不再刷新
     */
    private boolean isCacheFresh() {
        // Math.abs also treats a stored time up to seven days in the future as fresh, for example
        // after the clock moves back. With no stored time, lastTime is 0, so the difference is the
        // whole current epoch time and the cache counts as stale.
        long nowTime = System.currentTimeMillis();
        long lastTime = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_read_app_time", 0L);
        long result = nowTime - lastTime;
        return Math.abs(result) < cacheExpireMillis;
    }
}

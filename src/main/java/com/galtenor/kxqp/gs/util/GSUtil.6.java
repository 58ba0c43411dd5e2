package com.galtenor.kxqp.gs.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.WhiteNativeInfo;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.discover.model.request.RequestData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that match locally installed apps against the app list, store native infos, import
 * whitelisted games and fetch recommended apps.
 */
public class GSUtil {


    private static final String TAG = GSUtil.class.getSimpleName();

    private static Map<String, Long> timeCache = new HashMap<>();


    /**
     * 扫描本地安装的应用列表
     */
    public static void scanNativeApps(Context context) {

        LogUtil2.d(TAG, " getNativeAppinfos enter");
        // The scan runs on the IO pool, so this method returns at once.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {


                List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
                Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
                Map<String, GaltenorAppInfo> mGTMap = new HashMap<>();
                if (appInfos != null && appInfos.size() > 0) {
                    Iterator<GaltenorAppInfo> iterator = appInfos.iterator();
                    while (iterator.hasNext()) {
                        GaltenorAppInfo appInfo = iterator.next();
                        LogUtil2.d(TAG, " getNativeAppinfos appInfo:" + appInfo);
                        // Drops packages matched by NativeVpnHelper or PluginUtil, locally
                        // market-installed entries and shortcut entries. They are also removed
                        // from the list returned by getAllApps.
                        if (!NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName()) &&
                                PluginUtil.getPluginIndex(appInfo.getAppPackageName()) == -1 && appInfo.market_install_local != 1
                                && appInfo.shortcut_type <= 0) {
                            if (appInfo.isInstalled()) {
                                LogUtil2.d(TAG, " getNativeAppinfos 1 appInfo:" + appInfo);
                                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
                                if (appInfo.gameType.equals("5")) {
                                    mGTMap.put(appInfo.getAppPackageName(), appInfo);
                                }
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }

                if (mAppInfoMap.size() > 0) {
                    List<AppNativeInfo> appNativeInfos = new ArrayList<>();
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packages = NativeAppRepository.getInstance(context).getLocalInstalledPackages(context, true);
                    String appPackageName = context.getPackageName();
                    GameUtil gameUtil = GameUtil.getIntance();
                    gameUtil.initContext(context);
                    for (PackageInfo packageInfo : packages) {
                        LogUtil2.d(TAG, " getNativeAppinfos 1 pkg:" + packageInfo.packageName);
                        if (mAppInfoMap.containsKey(packageInfo.packageName)
                                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                                && isPackageInstalled(context, packageInfo.packageName)) {
                            // Skips the host app and any package whose name contains, or is
                            // contained in, the host package name.
                            if (!(appPackageName.contains(packageInfo.packageName)
                                    || packageInfo.packageName.contains(appPackageName))) {

                                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                                LogUtil2.d(TAG, " getNativeAppinfos 5 pkg:" + packageInfo.packageName);
                                AppNativeInfo appNativeinfo = new AppNativeInfo();
                                appNativeinfo.packageName = packageInfo.packageName;
                                appNativeinfo.version_code = packageInfo.versionCode;
                                String[] all_paths = gameUtil.getInstalledSplitApkPaths(packageInfo.packageName);
                                if (all_paths != null && all_paths.length > 0) {
                                    LogUtil2.d(TAG, " getNativeAppinfos 6 pkg:" + packageInfo.packageName);
                                    for (String path : all_paths) {
                                        LogUtil2.d(TAG, " getNativeAppinfos path:" + path);
                                    }

                                    // A split install has several APKs in one directory, so the
                                    // directory is stored. A single APK is stored by its own path.
                                    if (all_paths.length > 1) {
                                        appNativeinfo.file_path = new File(all_paths[0]).getParent();
                                    } else {
                                        appNativeinfo.file_path = new File(all_paths[0]).getAbsolutePath();
                                    }

                                    if (!StringUtils.isEmpty(appNativeinfo.file_path)) {
                                        appNativeInfos.add(appNativeinfo);
                                    }

                                    LogUtil2.d(TAG, " appNativeinfo:" + appNativeinfo);
                                }

                            } else {
                                LogUtil2.d(TAG, " getNativeAppinfos 4 pkg:" + packageInfo.packageName);
                            }
                        }
                    }
                    // The stored native infos are cleared and rewritten together, and only when at
                    // least one was found, so an empty scan keeps the previous ones.
                    if (appNativeInfos.size() > 0) {
                        AppRepository.getInstance(context).clearNativeInfos();
                        AppRepository.getInstance(context).addNativeInfos(appNativeInfos);
                    }

                    // Only apps with game type "5" are checked for updates. This runs even when
                    // nothing was stored in this pass, and then it uses the infos already stored.
                    autoInstallNativeUpdates(mGTMap, context);
                }
            }
        });
    }


    public static void autoInstallNativeUpdates(Map<String, GaltenorAppInfo> mAppInfoMap, Context context) {
        LogUtil2.d(TAG, String.format("GSUtil/actionImportNativeUpdateAutoInstall:thread(%s)", Thread.currentThread().getName()));
        List<AppNativeInfo> nativeInfoList = AppRepository.getInstance(context).getNativeInfos();
        List<AppNativeInfo> nativeInfoList2 = new ArrayList<>();

        if (nativeInfoList != null && nativeInfoList.size() > 0) {
            for (AppNativeInfo appNativeInfo : nativeInfoList) {
                if (mAppInfoMap.containsKey(appNativeInfo.packageName)) {
                    GaltenorAppInfo galtenorAppInfo = mAppInfoMap.get(appNativeInfo.packageName);
                    // Only a strictly higher native version code counts as an update. Equal or
                    // lower codes are ignored.
                    if (appNativeInfo.version_code > galtenorAppInfo.getVersionCode()) {
                        nativeInfoList2.add(appNativeInfo);
                    }
                }
            }
        }
        if (nativeInfoList2.size() > 0) {
            StringBuilder mPkgs = new StringBuilder();
            for (int i = 0; i < nativeInfoList2.size(); i++) {
                String pkg = nativeInfoList2.get(i).packageName;
                // Joins with ";" and no trailing separator, for example "a;b".
                if (i == nativeInfoList2.size() - 1) {
                    mPkgs.append(pkg);
                } else {
                    mPkgs.append(pkg).append(";");
                }
            }
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            LogUtil2.d(TAG, String.format("GSUtil/actionImportNativeUpdateAutoInstall:thread(%s) pkg(%s)", Thread.currentThread().getName(), mPkgs.toString()));
            ImportParams importParams = new ImportParams();
            importParams.setPkgs(mPkgs.toString());
            importParams.setStartApp(true);
            intent.putExtra("importParams", importParams);
            // Any exception from startService is swallowed, and in that case no update import is
            // started.
            try {
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载接口白名单
     * 接口提供
     */
    public static void loadWhiteNativeInfos(Context context) {
        // Runs on the calling thread and makes a blocking network request, so it must not be
        // called on the main thread.
        LogUtil2.d(TAG, String.format("GSUtil/getWhiteNativeInfos:thread(%s)", Thread.currentThread().getName()));

        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
        if (appInfos != null && appInfos.size() > 0) {
            for (GaltenorAppInfo appInfo : appInfos) {
                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
            }
        }

        List<DeleteAppInfo> deleteAppInfos = AppRepository.getInstance(context).getDeletedApps();
        Map<String, DeleteAppInfo> mDeleteAppInfo = new HashMap<>();
        if (deleteAppInfos != null && deleteAppInfos.size() > 0) {
            for (DeleteAppInfo deleteAppInfo : deleteAppInfos) {
                mDeleteAppInfo.put(deleteAppInfo.packageName, deleteAppInfo);
            }
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = NativeAppRepository.getInstance(context).getLocalInstalledPackages(context, true);
        String appPackageName = context.getPackageName();
        GameUtil.getIntance().initContext(context);


        List<String> pkg_native_list = new ArrayList<>();
        Map<String, PackageInfo> pkg_native_info_map = new HashMap<>();
        Map<String, String> fbPkgImports = new HashMap<>();
        LogUtil2.d(TAG, " getWhiteNativeInfos read local start");
        for (PackageInfo packageInfo : packages) {
            // Candidates must not match NativeVpnHelper or PluginUtil, must not be in the deleted
            // list and must not already be in the app list.
            if (!NativeVpnHelper.isNativeVpnPackage(packageInfo.packageName) &&
                    PluginUtil.getPluginIndex(packageInfo.packageName) == -1 && !mDeleteAppInfo.containsKey(packageInfo.packageName)
                    && !mAppInfoMap.containsKey(packageInfo.packageName)) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    if (isPackageInstalled(context, packageInfo.packageName) && !(appPackageName.contains(packageInfo.packageName)
                            || packageInfo.packageName.contains(appPackageName))) {
                        if (!TextUtils.isEmpty(packageInfo.packageName)
                                && packageInfo.packageName.equals("com.hotplaygames.gt")) {
                            // 如果本地存在GT
                            StatisticsManager2.getInstance().recordEvent(context, 89000, "GT安装");
                        }

                        pkg_native_list.add(packageInfo.packageName);
                        pkg_native_info_map.put(packageInfo.packageName, packageInfo);
                        fbPkgImports.put(packageInfo.packageName, packageInfo.packageName);
                    }
                }
            }
        }

        LogUtil2.d(TAG, " getWhiteNativeInfos read local end pkg_native_list size =  " + pkg_native_list.size());

        List<AppNativeImportWhiteGame> appNativeImportWhiteGames = new ArrayList<>();


        if (pkg_native_list.size() > 0) {

            LogUtil2.d(TAG, "白名发送数据是" + new Gson().toJson(pkg_native_list));
            ResponseData<List<WhiteNativeInfo>> responseData = getWhiteNativeInfoFromServer(context, pkg_native_list);
            LogUtil2.d(TAG, ":ABAP 白名单返回数据是" + new Gson().toJson(responseData));
            // Any non-zero code, including the default 1 for no network or an unreadable reply,
            // skips saving and importing, so the stored whitelist stays as it was.
            if (responseData.code == 0) {
                List<WhiteNativeInfo> whiteNativeInfos = responseData.data;
                for (WhiteNativeInfo whiteNativeInfo : whiteNativeInfos) {
                    // Server entries for packages that were not collected locally are ignored.
                    if (pkg_native_info_map.containsKey(whiteNativeInfo.getPkgName())) {
                        //需要导入
                        LogUtil2.d(TAG, "getWhiteNativeInfos add pkg:" + whiteNativeInfo.getPkgName());
                        PackageInfo packageInfo = pkg_native_info_map.get(whiteNativeInfo.getPkgName());

                        String icon_path = PathUtil.getIconPath(context, whiteNativeInfo.getPkgName());
                        File fileIcon = new File(icon_path);
                        // The icon is written only once. An existing file is reused as it is.
                        if (!fileIcon.exists()) {
                            AddGameUtil.saveAppIcon(context, pm, packageInfo.applicationInfo, icon_path);
                        }

                        AppNativeImportWhiteGame appNativeImportWhiteGame = new AppNativeImportWhiteGame();
                        appNativeImportWhiteGame.app_Name = packageInfo.applicationInfo.loadLabel(pm).toString();
                        appNativeImportWhiteGame.packageName = packageInfo.packageName;
                        appNativeImportWhiteGame.is_White = 1;
                        appNativeImportWhiteGame.icon_Path = icon_path;
                        appNativeImportWhiteGame.autoImport = whiteNativeInfo.getIsquick();
                        LogUtil2.d(TAG, "getWhiteNativeInfos appNativeImportWhiteGame:" + appNativeImportWhiteGame);
                        appNativeImportWhiteGames.add(appNativeImportWhiteGame);
                    }
                }

                LogUtil2.d(TAG, "保存白名单数据大小是 :" + appNativeImportWhiteGames.size());

                if (AbTestConfig.isNewServerGameEnabled()) {
                    GameOrderRepo.Companion.checkNewServerGame(appNativeImportWhiteGames);
                }

                saveWhiteNativeApps(context, appNativeImportWhiteGames);

                // filterAutoImportGames sets status 8 on these same objects, so calling it before
                // the save would hand the save objects that already carry that status.
                List<AppNativeImportWhiteGame> filter = filterAutoImportGames(context, appNativeImportWhiteGames);

                autoImportWhiteNativeApps(context, filter);

            }
        } else {
            // Reached only with an empty list, so filtering returns nothing and the save resets
            // the stored import flags.
            List<AppNativeImportWhiteGame> filter = filterAutoImportGames(context, appNativeImportWhiteGames);
            saveWhiteNativeApps(context, appNativeImportWhiteGames);
            autoImportWhiteNativeApps(context, filter);
        }

        LogUtil2.d(TAG, " getWhiteNativeInfos end ");
    }


    public static void checkHuaweiSpecialApp(Context context) {
        LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                boolean hasInstall = true;
                try {
                    // Looks in GameLibManager for user 0 first. The device's own install is
                    // checked and added in the background only when the package is missing there
                    // or the lookup throws.
                    PackageInfo packageInfo = GameLibManager.getInstance().getPackageInfo(0, "com.huawei.hwid", 0);
                    if (packageInfo == null) {
                        hasInstall = false;
                    }

                } catch (Exception e) {
                    LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s) get info fail", Thread.currentThread().getName()));
                    e.printStackTrace();
                    hasInstall = false;
                }

                LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s)  hasInstall(%s)", Thread.currentThread().getName(), Boolean.valueOf(hasInstall)));
                if (!hasInstall) {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            PackageManager pm = context.getPackageManager();
                            try {
                                PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo("com.huawei.hwid", 0);
                                if (packageInfo != null) {
                                    GameUtil.getIntance().backgroundAddApp(context, "com.huawei.hwid");
                                }

                            } catch (Exception e) {
                                LogUtil2.d(TAG, String.format("GSUtil/checkNativeHuaWeiSpecialApp:thread(%s) get native info or install  fail e(%s)", Thread.currentThread().getName(), e.getMessage()));
                            }
                        }
                    });

                }
            }
        });

    }

    private static void saveWhiteNativeApps(Context context, List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo appNativeImportWhiteGames enter");


        // All deletes and inserts happen in one database transaction, so a failure part way rolls
        // back instead of leaving a half-updated whitelist.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // An empty list resets the flags instead of deleting rows. This happens, for
                // example, when no local candidates were found.
                if (appNativeImportWhiteGames.size() == 0) {
                    LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo appNativeImportWhiteGames is null");
                    //如果服务器没有数据，则重置
                    AppRepository.getInstance(context).resetImportWhiteGameFlags();
                } else {
                    List<AppNativeImportWhiteGame> appNativeinfos = AppRepository.getInstance(context).getImportWhiteGames();
                    if (appNativeinfos != null && appNativeinfos.size() > 0) {
                        Map<String, AppNativeImportWhiteGame> nativeInfoMap = new HashMap<>();

                        for (AppNativeImportWhiteGame importWhiteNativeGame : appNativeImportWhiteGames) {
                            nativeInfoMap.put(importWhiteNativeGame.packageName, importWhiteNativeGame);
                        }

                        Iterator<AppNativeImportWhiteGame> iterator = appNativeinfos.iterator();
                        while (iterator.hasNext()) {
                            AppNativeImportWhiteGame appNativeinfo = iterator.next();
                            // Rows for recommended apps are kept even when the new list no longer
                            // has them. Other stored rows missing from it are deleted.
                            if (!appNativeinfo.isRecommendApp && !nativeInfoMap.containsKey(appNativeinfo.packageName)) {
                                LogUtil2.d(TAG, "saveDataBaseToWhiteNativeAppInfo remove appNativeinfo:" + appNativeinfo);
                                iterator.remove();
                                AppRepository.getInstance(context).removeImportWhiteGame(appNativeinfo.packageName);
                            } else {
                                if (StringUtils.isEmpty(appNativeinfo.packageName)) {
                                    iterator.remove();
                                }
                            }
                        }

                    }
                    AppRepository.getInstance(context).addImportWhiteGames(appNativeImportWhiteGames);
                }
            }
        });
    }

    /**
     * 筛选出自动导入的数据
     */
    private static List<AppNativeImportWhiteGame> filterAutoImportGames(Context context, List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        List<AppNativeImportWhiteGame> filter = new ArrayList<>();
        if (ListUtil.isEmpty(appNativeImportWhiteGames)) {
            return filter;
        }

        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();

        for (GaltenorAppInfo appInfo : appInfos) {
            mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }

        ListIterator<AppNativeImportWhiteGame> iterator = appNativeImportWhiteGames.listIterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame appNativeImportWhiteGame = iterator.next();
            // Games already in the app list are never picked for auto-import.
            if (mAppInfoMap.containsKey(appNativeImportWhiteGame.packageName)) {
                continue;
            }
            if (appNativeImportWhiteGame.isAutoImport()) {
                // This marks the caller's object, and that object is also in the list that was
                // just saved.
                appNativeImportWhiteGame.status = 8;
                filter.add(appNativeImportWhiteGame);
            }
        }

        return filter;
    }

    private static void autoImportWhiteNativeApps(final Context context, final List<AppNativeImportWhiteGame> appNativeImportWhiteGames) {
        LogUtil2.d(TAG, "GSUtil/autoImportWhiteNativeAppList() called with: thread = 【" + Thread.currentThread() + "】, context = 【" + context + "】, appNativeImportWhiteGames = 【" + appNativeImportWhiteGames + "】");
        // A null or empty list starts no import.
        if (ListUtil.isEmpty(appNativeImportWhiteGames)) {
            return;
        }

        //开始自动安装
        StringBuilder sb = new StringBuilder();
        ListIterator<AppNativeImportWhiteGame> iterator = appNativeImportWhiteGames.listIterator();
        while (iterator.hasNext()) {
            AppNativeImportWhiteGame game = iterator.next();
            sb.append(game.packageName);
            sb.append(";");
        }

        // Each name is followed by ";", so "a;b;" splits into two entries because trailing empty
        // strings are dropped. Only when every name is empty, as in ";;", does the split give zero
        // entries and the import is skipped.
        String[] games = sb.toString().split(";");
        if (games.length < 1) {//不足一个不需要导入
            return;
        }

        ImportParams importParams = new ImportParams();
        importParams.setPkgs(sb.toString());
        importParams.setStartApp(true);
        importParams.setPosition(8);
        InstallClient.create(context).addApps(importParams);
    }


    /**
     * Never returns null, and data is never null. The code starts at 1 with an empty list and is
     * replaced by the server's code only after the reply decrypts and parses.
     */
    public static ResponseData<List<WhiteNativeInfo>> getWhiteNativeInfoFromServer(Context context, List<String> native_list) {
        LogUtil2.d(TAG, "getWhiteNativeInfoToServer enter ");
        ResponseData<List<WhiteNativeInfo>> responseData = new ResponseData<>();
        List<WhiteNativeInfo> whiteNativeInfos = new ArrayList<>();
        responseData.data = whiteNativeInfos;
        responseData.code = 1;

        boolean isNetworkConnected = NetworkStateUtils.isNetworkConnected(context);
        if (!isNetworkConnected) {
            LogUtil2.d(TAG, "getWhiteNativeInfoToServer no net ");
            return responseData;
        }

        JSONObject param = VipUtil.getApiInfo(context);
        try {
            JSONArray jsonArray = new JSONArray();
            for (String pkg : native_list) {
                jsonArray.put(pkg);
            }
            // If a put fails, the exception is only logged and the request is still sent with
            // whatever was already added.
            param.put("pkgs", jsonArray);
            param.put("isnew", 1);
            param.put("source", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil2.d(TAG, "getWhiteNativeInfoToServer params:" + param);

        String result = NetUtils.postData("https://api.gamehub.example//check/compliancelist", param.toString());
        LogUtil2.d(TAG, "getWhiteNativeInfoToServer result:" + result);
        if (!StringUtils.isEmpty(result)) {
            result = VipUtil.decryptInfo(result);
            LogUtil2.d(TAG, "getWhiteNativeInfoToServer de result:" + result);
            if (result != null) {
                try {
                    JSONObject normalJson = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, and callers treat 0 as success.
                    int code = normalJson.optInt("code");
                    responseData.code = code;
                    if (code == 0) {
                        JSONArray jsonArray = normalJson.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                if (jsonObj != null) {
                                    String pkg = jsonObj.optString("pkg");
                                    // A missing "isquick" reads as 0. Entries with an empty "pkg"
                                    // are skipped.
                                    int isquick = jsonObj.optInt("isquick");
                                    if (!StringUtils.isEmpty(pkg)) {
                                        LogUtil2.d(TAG, "getWhiteNativeInfoToServer add pkg:" + pkg);
                                        WhiteNativeInfo whiteNativeInfo = new WhiteNativeInfo();
                                        whiteNativeInfo.setPkgName(pkg);
                                        whiteNativeInfo.setIsquick(isquick);
                                        whiteNativeInfos.add(whiteNativeInfo);
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil2.d(TAG, "getWhiteNativeInfoToServer decodeResult is null ");
                }
            } else {
                LogUtil2.d(TAG, "getWhiteNativeInfoToServer de json fail ");
            }
        }

        LogUtil2.d(TAG, "getWhiteNativeInfoToServer: " + result);

        LogUtil2.d(TAG, " getWhiteNativeInfos read local end");
        return responseData;
    }

    /**
     * Calls getRecommendApps, which makes a blocking request, so call this off the main thread.
     * Recommendations already in the app list or in the disabled list are dropped before the rest
     * are stored.
     */
    public static void removeInstalledRecommendApps(Context context) {
        List<GaltenorAppInfo> appInfos = AppRepository.getInstance(context).getAllApps();
        Map<String, GaltenorAppInfo> mAppInfoMap = new HashMap<>();
        if (appInfos != null && appInfos.size() > 0) {
            for (GaltenorAppInfo appInfo : appInfos) {
                mAppInfoMap.put(appInfo.getAppPackageName(), appInfo);
            }
        }

        List<AppNativeImportWhiteGame> whiteGames = AppRepository.getInstance(context).getDisabledImportWhiteGames();
        Map<String, AppNativeImportWhiteGame> disAbledGamesMap = new HashMap<>();
        if (whiteGames.size() > 0) {
            for (AppNativeImportWhiteGame disAbledGame : whiteGames) {
                disAbledGamesMap.put(disAbledGame.packageName, disAbledGame);
            }
        }

        List<AppNativeImportWhiteGame> recommendApps = getRecommendApps(context);
        if (recommendApps.size() > 0) {
            Iterator<AppNativeImportWhiteGame> iterator = recommendApps.iterator();

            if (mAppInfoMap.size() > 0) {
                while (iterator.hasNext()) {
                    AppNativeImportWhiteGame appNativeImportWhiteGame = iterator.next();
                    if (appNativeImportWhiteGame != null && !StringUtils.isEmpty(appNativeImportWhiteGame.packageName)) {
                        if (mAppInfoMap.containsKey(appNativeImportWhiteGame.packageName)) {
                            iterator.remove();
                        } else {
                            if (disAbledGamesMap.containsKey(appNativeImportWhiteGame.packageName)) {
                                iterator.remove();
                            }
                        }
                    } else {
                        if (appNativeImportWhiteGame != null && StringUtils.isEmpty(appNativeImportWhiteGame.packageName)) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (recommendApps.size() > 0) {
                ArrayList<AppNativeImportWhiteGame> importWhiteGames = new ArrayList<>(recommendApps);
                AppRepository.getInstance(context).addImportWhiteGames(importWhiteGames);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the request cannot be built, sent or answered.
     */
    public static List<AppNativeImportWhiteGame> getRecommendApps(Context context) {
        LogUtil2.d(TAG, "get recommend apps in set up zone");
        ResponseCallExecutor<ResponseData<List<AppInfo>>> executor =
                new ResponseCallExecutor<>(context);
        RequestData requestData = null;
        List<AppNativeImportWhiteGame> whiteGames = new ArrayList<>();
        try {
            JSONObject obj = RequestParams.create(context);
            obj.put("user_native_list", GSUtil.getNativeAppList(context));
            obj.put("pkgname", GSUtil.getNonMarketAppList(context));
            obj.put("tx_network", ReportCodes.getDeviceTypeCode(context));
            obj.put("ua", WebSettings.getDefaultUserAgent(context));
            obj.put("tx_device", ReportCodes.getScreenSizeCode(context));
            obj.put("tx_carrier", ReportCodes.getCarrierCode(context));

            // The JSON object goes through Gson into RequestData. If any step throws, an empty
            // RequestData is sent instead.
            requestData = new Gson().fromJson(obj.toString(), new TypeToken<RequestData>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d(TAG, String.format("UpdateManager/getWePlayData:thread(%s)", Thread.currentThread().getName()));
        }
        if (requestData == null) {
            requestData = new RequestData();
        }
        try {
            executor.setCall(ApiManager.getInstance().createPassportApi(context, 15000L,
                    15000L, "https://api.gamehub.example/").getKeyRecommendApps(requestData));
        } catch (Error e) {
            e.printStackTrace();
        }
        ResponseData<List<AppInfo>> apps = null;
        try {
            apps = executor.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apps != null) {
            List<AppInfo> appInfoList = apps.data;
            // A "success" msg triggers syncAppRecords even when the list is null or empty.
            boolean backUpData = "success".equals(apps.msg);
            if (appInfoList != null && appInfoList.size() > 0) {
                for (AppInfo appInfo : appInfoList) {
                    whiteGames.add(toWhiteGame(appInfo));
                }
            }

            if (backUpData) {
                syncAppRecords(context,appInfoList);
            }
        }
        return whiteGames;
    }


}

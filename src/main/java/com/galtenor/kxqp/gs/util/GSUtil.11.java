package com.galtenor.kxqp.gs.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.util.device.DeviceInfo;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.OurPlayApi;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;
import com.galtenor.kxqp.bean.AppStartedInfo;
import com.galtenor.kxqp.bean.LaunchState;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.HanHuaInfo;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.ui.pay.PayModels;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MasterConfig;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class GSUtil {

    /**
     * Maps a package name to the time of its last update check in ms. needsGameUpdate writes it on
     * the calling thread, and the delayed check removes entries on the handler thread.
     */
    private static Map<String, Long> timeCache = new HashMap();
    // 当前前台游戏包名
    private static String cachedStatus;
    /**
     * Despite its name, this handler is bound to the background checkBackgroudGames thread.
     */
    private static Handler mainHandler;
    // 是否忽略游戏更新
    private static boolean hasLoaded;

    public static String getAppPackagesJson(Context context) {
        // 获取盒子内应用列表
        List<GaltenorAppInfo> initialData = AppRepository.getInstance(context).getAllApps();
        JSONArray jsonArray = new JSONArray();
        if (initialData != null && initialData.size() > 0) {
            for (GaltenorAppInfo galtenorAppInfo : initialData) {
                boolean isNativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(galtenorAppInfo.getAppPackageName());
                // Plugin packages (index other than -1), native VPN packages, uninstalled apps and
                // assisted packages are left out. With no apps, the result is "[]".
                int index = PluginUtil.getPluginIndex(galtenorAppInfo.getAppPackageName());
                //不需要上报的包以及插件包不需要上报
                if (index != -1 || isNativeVpnPkg || !galtenorAppInfo.isInstalled() || PluginUtil.isAssistedPackage(galtenorAppInfo.getAppPackageName())) {
                    continue;
                }
                jsonArray.put(galtenorAppInfo.appPackageName);
            }
        }
        return jsonArray.toString();
    }

    /**
     * 白名单游戏中没有非推荐应用时，加载白名单信息
     */
    public static void checkNonRecommendGames() {
        List<AppNativeImportWhiteGame> games = AppRepository.getInstance(
                AppContext.getApplication()).getImportWhiteGames();
        if (games == null || games.isEmpty()) {
            return;
        }
        int count = 0;
        for (AppNativeImportWhiteGame g : games) {
            if (!g.isRecommendApp) {
                count++;
            }
        }
        // Loads white-list info only when the list is non-empty and every game is recommended. An
        // empty list loads nothing.
        if (count == 0) {
            loadWhiteNativeInfos(AppContext.getApplication());
        }
    }

    /**
     * 获取引导反馈页面的问题分类列表
     */
    public static List<QuestionCategoryBean> fetchQuestionCategories() {
        List<QuestionCategoryBean> categories = null;
        try {
            // execute() is synchronous, so this must not run on the main thread. Returns null on
            // an exception, a non-success response or an empty body.
            com.zero.support.core.task.Response<ResponseData<List<QuestionCategoryBean>>> response = ApiManager.getInstance()
                    .createGameApi(AppContext.getApplication(), 5000L, 5000L, "https://gapi.service.example/")
                    .getQuestionCategories().execute();
            if (response.isSuccessful()) {
                ResponseData<List<QuestionCategoryBean>> body = response.body();
                if (body != null) {
                    categories = body.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    public static void requestFreeVip(final Context context, final TextView accelerateBtn) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = ApiManager2.create(OurPlayApi.class).getVipActivityIssue("3").execute().getResponse();
                LogUtil2.d("GSUtil", "ABCF getFreeVip  " + response);
                // The network call runs on the io pool. Preference writes and UI changes go to the
                // main thread because they touch the view.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When response is null, nothing is written and no view changes. A
                            // failure response hides the button and stores -1.
                            if (response != null && response.isSuccessful() && response.getData() != null) {
                                JSONObject body = new JSONObject(response.getData());
                                long endTime = body.optInt("vipEndTime", 0);
                                int isVip = body.optInt("isVip");
                                // From API 11, MODE_MULTI_PROCESS is used so other processes
                                // reading USERINFO see the new end time.
                                SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                                UserInfoHelper.getInstance().putEncryptedString(userInfo, "END_TIME", endTime + "");
                                VipManager.getInstance(context).updateVipLevel(isVip);
                                RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));
                                // On success the one-day VIP end time is stored only if the key is
                                // absent. A failure always overwrites it with -1.
                                if (!SharedPrefsHelper.open(context, "sp_config").contains("sp_key_buy_one_day_vip")) {
                                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_buy_one_day_vip", endTime);
                                }

                                if (context != null && context instanceof FragmentActivity) {
                                    FragmentActivity act = (FragmentActivity) context;
                                    DialogUtil.showFreeVipDialog(act);
                                }
                                accelerateBtn.setVisibility(View.GONE);
                            } else {
                                if (response != null) {
                                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_buy_one_day_vip", -1L);
                                    String err = TextUtils.isEmpty(response.getMessage()) ? context.getResources().getString(R.string.server_busy) : response.getMessage();
                                    ToastUtil3.showToast(context, err);
                                    accelerateBtn.setVisibility(View.GONE);
                                    RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 检查是否存在已启动的应用，包括国内-应用，国内-游戏，海外-应用，海外-游戏
     *
     * @return 按位组合：1 应用，2 游戏，4 国内-应用，8 国内-游戏，16 海外-应用，32 海外-游戏
     */
    public static int getLaunchAppState(Context context) {
        int appState = 0;//初始状态
        List<AppStartedInfo> startedApps = AppRepository.getInstance(context).getStartedApps();
        if (!ListUtil.isEmpty(startedApps)) {
            List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
            Map<String, GaltenorAppInfo> allAppsMap = new HashMap<>();
            if (!ListUtil.isEmpty(allApps)) {
                for (GaltenorAppInfo appInfo : allApps) {
                    allAppsMap.put(appInfo.appPackageName, appInfo);
                }
            }
            // One LaunchState is reused for every entry. Both fields are set before each
            // getLaunchFlags call, so no value carries over.
            LaunchState launchState = new LaunchState();
            for (AppStartedInfo appInfo : startedApps) {
                launchState.setAppOrGame(appInfo.appOrGame);
                launchState.setApkFrom(appInfo.appFrom);
                int launchFlags = getLaunchFlags(launchState);
                if (launchFlags != 0) {
                    // OR-merging makes repeated entries harmless. Example: an overseas app (17)
                    // and a domestic game (10) give 27.
                    appState = appState | launchFlags;
                } else {
                    //未识别时使用已安装应用的信息再判断一次
                    GaltenorAppInfo galtenorAppInfo = allAppsMap.get(appInfo.packageName);
                    // The fallback is used only when the started record gives 0 and the package is
                    // in the full app list. Otherwise the entry adds nothing.
                    if (galtenorAppInfo != null) {
                        launchState.setAppOrGame(galtenorAppInfo.getAppOrGame());
                        launchState.setApkFrom(galtenorAppInfo.getApkFrom());
                        launchFlags = getLaunchFlags(launchState);
                        if (launchFlags != 0) {
                            appState = appState | launchFlags;
                        }
                    }
                }
            }
        }
        Log.d("GSUtil", "getLaunchAppState: result=" + appState);
        return appState;
    }

    /**
     * Sets a type bit (1 app, 2 game), plus a source bit when apkFrom is known. 2 means domestic
     * (4 or 8), and 0 or 1 means overseas (16 or 32). Any other appOrGame gives 0. Example: a game
     * with apkFrom 2 gives 8|2 = 10.
     */
    public static int getLaunchFlags(LaunchState launchState) {
        int launchFlags = 0;
        if (launchState.getAppOrGame() == 1) {
            //应用
            if (launchState.getApkFrom() == 2) {
                launchFlags = 4 | 1;
            } else if (launchState.getApkFrom() == 0 || launchState.getApkFrom() == 1) {
                launchFlags = 16 | 1;
            } else {//其他来源
                launchFlags = 1;
            }
        } else if (launchState.getAppOrGame() == 0) {
            //游戏
            if (launchState.getApkFrom() == 2) {
                launchFlags = 8 | 2;
            } else if (launchState.getApkFrom() == 0 || launchState.getApkFrom() == 1) {
                launchFlags = 32 | 2;
            } else {//其他来源
                launchFlags = 2;
            }
        }
        return launchFlags;
    }

    public static void reportAppStartResult(int launchState) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> statusMap = new HashMap<>();
                // 2 means not started and 1 means started. Every key is always sent, so a missing
                // bit reports 2, not an absent value.
                statusMap.put("is_start_app", 2);
                statusMap.put("is_start_game", 2);
                statusMap.put("is_start_app_gn", 2);
                statusMap.put("is_start_game_gn", 2);
                statusMap.put("is_start_app_hw", 2);
                statusMap.put("is_start_game_hw", 2);
                if ((launchState & 1) == 1) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchApp");
                    statusMap.put("is_start_app", 1);
                }
                if ((launchState & 2) == 2) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchGame");
                    statusMap.put("is_start_game", 1);
                }
                if ((launchState & 4) == 4) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchMainLandApp");
                    statusMap.put("is_start_app_gn", 1);
                }
                if ((launchState & 8) == 8) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchMainLandGame");
                    statusMap.put("is_start_game_gn", 1);
                }
                if ((launchState & 16) == 16) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchOverseaApp");
                    statusMap.put("is_start_app_hw", 1);
                }
                if ((launchState & 32) == 32) {
                    Log.d("GSUtil", "reportAppStartResult: LaunchOverseaGame");
                    statusMap.put("is_start_game_hw", 1);
                }
                BiManager.setPublicPresetParam(statusMap);
            }
        });
    }

    public static ResponseData<RealNameInfo> verifyRealName(String userName, String idCard) {
        if (!NetworkStateUtils.isNetworkAvailable(AppContext.getApplication())) {
            // When offline, the code returns code -101 with a local message and does not send a
            // request.
            ResponseData responseData = new ResponseData();
            responseData.code = -101;
            responseData.msg = AppContext.getApplication().getResources().getString(R.string.network_disconnect_please_check);
            return responseData;
        }
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("rid", UserInfoHelper.getInstance().getRid(AppContext.getApplication()));
        requestBody.put("aid", GameUtil.getIntance().getAndroidId(AppContext.getApplication()));
        requestBody.put("name", userName);
        requestBody.put("idCard", idCard);

        ResponseCallExecutor executor = new ResponseCallExecutor(AppContext.getApplication());
        executor.setCall(ApiManager.getInstance()
                .createApi(AppContext.getApplication(), 15000L, 15000L, "https://api.service.example/")
                .verifyRealName(requestBody));
        return (ResponseData<RealNameInfo>) executor.execute2();
    }

    /**
     * 已标记 sp_key_is_sy_friends 或未安装微信时返回 true
     */
    public static boolean isWeChatShareNeeded() {
        boolean sySuc = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                .getBoolean("sp_key_is_sy_friends", false);
        //未安装微信
        boolean notInstalledWeChat = !PackageManagerHelper.getInstance(AppContext.getApplication())
                .isAppInstalled("com.tencent.mm");
        return sySuc || notInstalledWeChat;
    }

    public static WXconfig fetchWxConfig(String versionCode) {
        Response<NewWxConfig> response = ApiManager2.create(OurPlayApi.class).getWxGuideConfig(NewWxConfig.getRequestBody(versionCode)).execute().getResponse();
        // Synchronous call. Returns null when there is no response or no data.
        return (response != null && response.getData() != null) ? response.getData().findNewWxConfig(versionCode) : null;
    }

    //检查游戏是否需要更新，延迟确认仍在前台后打开更新页面
    public static void checkAndShowGameUpdate(Context context, final String pkg) {

        if (TextUtils.isEmpty(pkg)) {
            Log.e("GSUtil", String.format("checkAndShowGameUpdate:thread(%s) invalid pkg",
                    Thread.currentThread().getName()));
            return;
        }
        final Context appContext = context;

        boolean needRemovePlugin = PluginStateFunction.needRemovePlugin(appContext, pkg);
        boolean needVpn = MainHelper.getInstance().needsVmHandling(pkg, appContext);
        boolean needsUpdate = needRemovePlugin || needVpn;

        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:pkg = " + pkg
                + ", noPlugin = " + needRemovePlugin
                + ",needVpn = " + needVpn
                + ", mIgnoreGameUpdate = " + hasLoaded);

        // Registered plugins, preinstalled packages and web packages never get the update dialog,
        // even when removal or VPN handling is needed.
        if (needsUpdate
                && !PluginUtil.isRegisteredPlugin(pkg)
                && !PluginUtil.isPreinstalledPackage(pkg)
                && !PluginUtil.isWebPackage(pkg)) {

            boolean gamesNeedsUpdate = needsGameUpdate(context, pkg);
            LogUtil2.d("GSUtil", "checkAndShowGameUpdate:pkg = " + pkg
                    + ", needUpdate = " + gamesNeedsUpdate
                    + ",mCurrentForgroundGamePkg=" + cachedStatus);

            if (gamesNeedsUpdate) {
                // The thread is created once, on first use, and lives for the rest of the process.
                // All later checks queue on the same looper.
                if (mainHandler == null) {
                    HandlerThread checker = new HandlerThread("checkBackgroudGames");
                    checker.start();
                    mainHandler = new Handler(checker.getLooper());
                }

                long delay;
                if (needVpn) {
                    delay = 4000L;
                } else {
                    delay = 4500L;
                }
                // The delay lets the game finish launching before the foreground check. The
                // runnable runs on the checkBackgroudGames thread, not the UI thread, so any UI
                // work must go through startActivity.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String currForgroundPkg = getForegroundPackage();
                        boolean forground = TextUtils.equals(currForgroundPkg, pkg);
                        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check pkg = " + pkg
                                + ", forground = " + forground
                                + ", mIgnoreGameUpdate = " + hasLoaded);

                        if (needVpn) {
                            boolean draw = false;
                            String topActivity = GameUtil.getTopActivity(appContext);
                            LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check needVpn pkg = " + pkg
                                    + ", topActivity = " + topActivity);
                            if (!TextUtils.isEmpty(topActivity)) {
                                draw = topActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin");
                            }

                            if (!draw) {
                                // In the VPN path the dialog is shown whenever updates are not
                                // being ignored, even if the foreground package differs from pkg.
                                // The proxy activity check only lets it show despite the ignore
                                // flag.
                                draw = !hasLoaded;
                            }
                            forground = draw;
                        } else {
                            // Outside the VPN path, the dialog needs both conditions: pkg must be
                            // the foreground package and the top activity must be the plugin
                            // proxy.
                            if (forground) {
                                boolean draw = false;
                                String topActivity = GameUtil.getTopActivity(appContext);
                                LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check pkg = " + pkg +
                                        ", topActivity = " + topActivity);
                                if (!TextUtils.isEmpty(topActivity)) {
                                    draw = topActivity.contains("com.galtenor.kxqp.platform.proxy.gameplugin");
                                }

                                forground = draw;
                            }
                        }
                        LogUtil2.d("GSUtil", "checkAndShowGameUpdate:check final pkg = " + pkg
                                + ", forground = " + forground);

                        if (forground) {
                            startPluginUpdateActivity(appContext, pkg);
                        } else {
                            // Clearing the timestamp when the dialog is not shown means the next
                            // launch of this package is checked at once, not after the 20-second
                            // window.
                            removeUpdateCheckRecord(pkg);
                        }
                    }
                }, delay);
            }
        }
    }

    public static void setIgnoreGameUpdate(boolean ignore) {
        // When true, the VPN path shows the dialog only if the plugin proxy is on top.
        hasLoaded = ignore;
    }

    private static boolean needsGameUpdate(Context context, String gamePackage) {
        Log.d("GSUtil", String.format("gamesNeedsUpdate:thread(%s) gamePackage(%s)",
                Thread.currentThread().getName(), gamePackage));

        if (TextUtils.isEmpty(gamePackage)) {
            return false;
        }
        boolean result = false;
        Long lastUpdateTime = timeCache.get(gamePackage);
        if (lastUpdateTime != null && lastUpdateTime > 0) {
            // 20秒之内已检查过
            long currTime = System.currentTimeMillis();
            // Math.abs keeps the throttle working if the clock moves backwards. For example, a
            // check at 100000 ms followed by one at 115000 ms is skipped, because 15000 is less
            // than 20000.
            if (Math.abs(currTime - lastUpdateTime) < 20000) {
                return false;
            }
        }

        try {
            // The timestamp is stored before the provider call, so a call that throws or returns
            // null still suppresses another check of this package for 20 seconds.
            timeCache.put(gamePackage, System.currentTimeMillis());
            ContentResolver resolver = context.getContentResolver();
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(context.getPackageName() + ":OuterDateProvider")
                    .build();
            String method = "METHOD_PKG_NEEDS_UPDATE";
            Bundle reqBundle = new Bundle();
            reqBundle.putString("pkgName", gamePackage);
            Bundle resDataBundle = resolver.call(uri, method, null, reqBundle);

            if (resDataBundle != null) {
                result = resDataBundle.getBoolean("result");
                Log.d("GSUtil", String.format("PgamesNeedsUpdate:thread(%s) result(%s)",
                        Thread.currentThread().getName(), result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void removeUpdateCheckRecord(String gamePackage) {
        if (TextUtils.isEmpty(gamePackage)) {
            return;
        }
        timeCache.remove(gamePackage);
    }

    private static void startPluginUpdateActivity(Context context, String gamePackage) {
        Log.d("GSUtil", String.format("PluginUpdateDelegate/startPluginUpdateActivity:thread(%s)",
                Thread.currentThread().getName()));

        Intent intenmt = new Intent();
        // "lan" is 0 for any language ending in "zh" and 1 for all others.
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            intenmt.putExtra("lan", 0);
        } else {
            intenmt.putExtra("lan", 1);
        }
        intenmt.setComponent(new ComponentName(context.getPackageName(),
                "com.galtenor.kxqp.gs.update.ActivityPluginUpdate"));
        intenmt.putExtra("pkg", gamePackage);
        intenmt.putExtra("orientation", 0);
        // NEW_TASK is required because the context may be an application context. A failed start
        // is swallowed, and the update record is kept.
        intenmt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intenmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求并保存韩化提醒信息
     */
    public static String requestHanHuaTips(Context context) {
        JSONArray requestReuslt = new JSONArray();
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        removeMarketLocalApps(appInfos);
        StringBuffer pkgs = new StringBuffer();
        JSONArray pkgInfos = new JSONArray();
        if (appInfos != null) {
            MainHelper mainHelper = MainHelper.getInstance();
            GameAttributesHelper.getInstance().init2(context);
            int index = 0;
            for (GaltenorAppInfo appInfo : appInfos) {
                boolean isOtherAppWithVipFlag = mainHelper.isVipFlag128(appInfo.getAppPackageName(), context);
                boolean isNativeVpnPkg = NativeVpnHelper.isNativeVpnPackage(appInfo.getAppPackageName());
                int index2 = PluginUtil.getPluginIndex(appInfo.getAppPackageName());
                // && binds tighter than ||, so an app flagged by isVipFlag128 is included even
                // when it is a plugin package (index2 != -1). The other conditions only apply to
                // non-plugin packages.
                if (index2 == -1 && (TextUtils.equals(appInfo.getGameType(), "1")
                        || TextUtils.equals(appInfo.getGameType(), "5")
                        || TextUtils.equals(appInfo.getGameType(), "7")
                        || appInfo.loseObb()
                        || isNativeVpnPkg
                )
                        || isOtherAppWithVipFlag
                ) {
                    Log.d("GSUtil", "requestHanHuaTip appInfo : " + appInfo);
                    // An externally installed package is skipped when the config is off, unless it
                    // carries the VIP flag.
                    if (!isOtherAppWithVipFlag
                            && GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && !GamePluginUtils.isConfigEnabled(context)) {
                        continue;
                    }
                    if (isNativeVpnPkg) {
                        // Native VPN packages add their own entries and return the new index. The
                        // next package then gets a "||" separator, because index counts entries,
                        // not loop passes.
                        index = NativeVpnHelper.appendVpnUpdateData(context, pkgs, index, pkgInfos);
                        continue;
                    }
                    if (GamePluginUtils.isInstallPositionExternal(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && GamePluginUtils.isConfigEnabled(context)
                            && !appInfo.haveApkInstalled()) {
                        continue;
                    }
                    if (MasterConfig.installedApps.containsKey(appInfo.getAppPackageName())) {
                        Log.d("GSUtil", "requestHanHuaTip b64 contain : " + appInfo);
                        continue;
                    }
                    // Packages are joined as "a||b||c". The separator is only added once index >
                    // 0, so there is no leading "||".
                    pkgs.append((index > 0 ? "||" : "") + appInfo.getAppPackageName());
                    JSONObject pkgInfo = new JSONObject();
                    try {
                        pkgInfo.put("pkg", appInfo.getAppPackageName());
                        pkgInfo.put("ver", appInfo.getVersionCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pkgInfos.put(pkgInfo);
                    index++;
                }
            }

            String hanhua = pkgs.toString();
            if (!TextUtils.isEmpty(hanhua)) {
                LogUtil2.d("GSUtil", "requestHanHuaTip pkgs : " + hanhua);
                LogUtil2.d("GSUtil", "requestHanHuaTip pkgInfos : " + pkgInfos.toString());
                String result = fetchHanHuaAppInfo(context, hanhua, pkgInfos, true);
                try {
                    saveHanHuaTips(context, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return requestReuslt.toString();
    }

    private static void saveHanHuaTips(Context context, String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray pkgs = jsonObject.optJSONArray("pkgs");
            // 拉取过来的游戏列表
            Map<String, HanHuaInfo> hanHuaInfoMap = new HashMap<>();


            // 本地的韩化游戏列表,判断缓存数据
            String sHanHuaTips = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                    .getString("sp_key_show_han_hua_tip", "");
            Map<String, HanHuaInfo> localSaveTipsList = new HashMap<>();
            if (!TextUtils.isEmpty(sHanHuaTips)) {
                try {
                    // If the stored JSON is corrupt, the code continues with an empty map, so
                    // every show count is reset.
                    localSaveTipsList = ApiManager2.getGson().fromJson(sHanHuaTips, new TypeToken<HashMap<String, HanHuaInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    localSaveTipsList = new HashMap<>();
                }
            }
            if (pkgs == null || pkgs.length() == 0) {

                // An empty or missing "pkgs" array clears all stored tips.
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                        .putString3("sp_key_show_han_hua_tip", "");
            } else {
                // 有韩化时，缓存显示的次数

                List<HanHuaInfo> hanHuaInfoList = new ArrayList<>();
                for (int i = 0; i < pkgs.length(); i++) {
                    JSONObject pkgJson = pkgs.optJSONObject(i);
                    String pkg = pkgJson.optString("pkg");
                    int is_zh_tip = pkgJson.optInt("is_zh_tip");
                    String content = pkgJson.optString("content");
                    String title = pkgJson.optString("title");
                    int vc = pkgJson.optInt("ver");
                    HanHuaInfo hanHuaInfo = new HanHuaInfo(pkg, title, content, vc, 0);
                    // Only entries with is_zh_tip == 1 are kept. Every other package drops out of
                    // the saved map, along with its show count.
                    if (is_zh_tip == 1) {
                        hanHuaInfoMap.put(pkg, hanHuaInfo);
                        hanHuaInfoList.add(hanHuaInfo);
                    }
                }
                if (hanHuaInfoList.size() > 0) {
                    for (HanHuaInfo hanHuaInfo : hanHuaInfoList) {
                        // The list holds the same objects as hanHuaInfoMap, so setting the show
                        // count here changes what gets saved below. An entry with the same version
                        // keeps its local count. A new version or a new package starts at 0.
                        if (localSaveTipsList.get(hanHuaInfo.getPkg()) != null) {
                            // 判断版本号是否一致，若一致直接使用本地的显示次数，若不一致，清空显示次数
                            hanHuaInfo.setShowTime(
                                    hanHuaInfo.getVc() == localSaveTipsList.get(hanHuaInfo.getPkg()).getVc()
                                            ? localSaveTipsList.get(hanHuaInfo.getPkg()).getShowTime()
                                            : 0);
                        }
                    }
                }
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                        .putString3("sp_key_show_han_hua_tip",
                                ApiManager2.getGson().toJson(hanHuaInfoMap));
            }

            // The refresh broadcast is sent both when tips are cleared and when they are saved.
            Intent broadcast = new Intent();
            broadcast.setAction(AppContext.getApplication().getPackageName() + ".ACTION_REFRESH_NOTICE_MSG");
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前应用是否应该跳过提醒，始终返回 false
     */
    public static boolean isPackageExcluded(Context context, String packageName) {
        return false;
    }

    /**
     * 获取上报的code信息
     */
    private static class ReportCodes {
        /**
         * 设备类型上报 code：车机 13-1-4，PC 13-1-5，平板 13-1-6
         */
        public static String getDeviceTypeCode(Context context) {
            SparseArray<String> deviceArray = new SparseArray<>();
            deviceArray.put(DeviceInfo.Type.CAR, "13-1-4");
            deviceArray.put(DeviceInfo.Type.PCW, "13-1-5");
            deviceArray.put(DeviceInfo.Type.PAD, "13-1-6");
            deviceArray.put(DeviceInfo.Type.OTHER, "13-1-2");
            int deviceId = ApkInfo.getDeviceType(context);
            // Any device type not in the array returns "未知".
            if (StringUtils.isEmpty(deviceArray.get(deviceId))) {
                return "未知";
            }
            return deviceArray.get(deviceId);
        }

        /**
         * 13-3-2	小屏
         * 13-3-3	大屏
         */
        public static String getScreenSizeCode(Context context) {
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Both large and xlarge screens count as big screens (13-3-3).
            boolean xlScreenFlag = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (xlScreenFlag) {
                return "13-3-3";
            } else {
                return "13-3-2";
            }
        }

        /**
         * 获取运营商code
         */
        public static String getCarrierCode(Context context) {
            Map<String, String> carrierCodeMap = new HashMap<>();
            carrierCodeMap.put("未知", "13-4-0");
            carrierCodeMap.put("中国移动", "13-4-1");
            carrierCodeMap.put("中国联通", "13-4-2");
            carrierCodeMap.put("中国电信", "13-4-3");
            String mno = DeviceUtil.getOperatorName(context, 0);
            // Any operator name not in the map, including null, gets the 未知 code 13-4-0.
            if (StringUtils.isEmpty(carrierCodeMap.get(mno))) {
                return carrierCodeMap.get("未知");
            }
            return carrierCodeMap.get(mno);
        }
    }

}

/*
 * Drives startup for the main app process: attachBaseContext checks architecture compatibility,
 * moves an old cache folder and starts ad, launch image and tracker setup, then onCreate registers
 * lifecycle callbacks and, once privacy consent is recorded, runs init3rdSdk, which starts OAID,
 * BI, push, IWXAPI registration, DouYinOpenApiFactory and package preloading. The static
 * archCompatible flag set in attachBaseContext gates most of onCreate, and the static
 * thirdSdkInited flag lets init3rdSdk do its work only once per process. Much of the heavy work is
 * queued on ThreadPool io, serial and statistic queues, so DataInfo fields and BI preset params
 * fill in after onCreate returns.
 */
package com.galtenor.kxqp.process;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.DailyTimeUtil;
import com.android.admodule.util.DynamicLoadJarUtils;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.android.app.util.device.DeviceInfoUtil;
import com.android.app.util.log.AppLogger;
import com.android.gmp.NUserHelper;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.example.oaidsdk.router.helper.OAIDHelper;
import com.mibelor.ab_builder.manager.DefaultABManager;
import com.mibelor.bytedancebi.bean.BiEventDeviceActivate;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.RxErrorHandler;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.report.LogSender;
import com.galtenor.kxqp.gs.bean.PrivateDomain;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.lifecycle.ActivityTracker;
import com.galtenor.kxqp.gs.main.AdInitTask;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.security.PackageKey;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.SDCardUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.helper.InitHelper;
import com.galtenor.kxqp.helper.SharedPrefsPreloader;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.process.migration.AppIconMigrator;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.LifeCycleUtil;
import com.galtenor.kxqp.util.ProcessInitializer;
import com.galtenor.kxqp.util.ToutiaoUploader;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.user.account.binding.AppIdUtil;
import com.github.milera.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.service.main.IMainRouter;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainProcess extends BaseProcess {
    /**
     * Set to true before any SDK work in init3rdSdk, so any later call in this process does
     * nothing; being static, it spans every MainProcess instance.
     */
    public static boolean thirdSdkInited;
    /**
     * Starts true and turns false only when the router's architecture check fails in
     * attachBaseContext; onCreate then stops after crash and network setup, and activityTracker
     * stays null.
     */
    public static boolean archCompatible = true;
    /**
     * initPushSdk loads the push module only while this is true; it starts false.
     */
    private boolean pushEnabled;
    /**
     * Created at the end of attachBaseContext and registered in onCreate; getTopActivity returns
     * null before it exists or when the architecture check failed.
     */
    private ActivityTracker activityTracker;
    private Application application;
    private IMainRouter router;

    public MainProcess(Application application) {
        this.application = application;
        // The main router is looked up once and used for the arch check, the memory cache, layout
        // pre-inflation and launch image decoding.
        router = AppJoint.service(IMainRouter.class);
    }

    @Override
    public Activity getTopActivity() {
        return activityTracker == null ? null : activityTracker.getTopActivity();
    }

    @Override
    public void attachBaseContext(Context context) {
        Log.d("MainProcess", String.format("MainProcess/attachBaseContext:thread(%s)", Thread.currentThread().getName()));
        // When ProcessUtil says to skip, archCompatible keeps its current value (true by default)
        // and startup goes on.
        if (!ProcessUtil.shouldSkipArchCheck(context)) {
            archCompatible = router.checkArchCompat(context);
            // On a failed check every later step is skipped, including creating activityTracker,
            // which is why onCreate must also return before registering it.
            if (!archCompatible) {
                return;
            }
        }

        // Runs synchronously before the other steps, so the cache folder and the stored
        // current_plugin_path already point to the new location when the ad SDK and jar steps
        // below run.
        migratePlatformCache(application);

        DynamicLoadJarUtils.clearIfApkModified(context);

        //初始化激励视频广告
        AdInitTask.initAdSdk(context);

        // Consent is copied into DataInfo here, before onCreate, which reads it again to decide
        // whether third-party SDKs start.
        DataInfo.setAgreePrivacy(InitHelper.getPrivacyAgreed(context));

        // initLaunchImage only queues the decode on the io queue, so attachBaseContext does not
        // wait for it.
        initLaunchImage(context);

        loadPushSdk(application);

        activityTracker = new ActivityTracker(context);
    }

    @Override
    public void setApplication(Application application) {
        super.setApplication(application);
        // Preloads shared preferences and publishes the Application to DataInfo; the application
        // field itself is set by the constructor, not here.
        SharedPrefsPreloader.preloadSharedPrefs(application);
        DataInfo.setApplicationContext(application);
    }

    @Override
    public void onCreate(final Context context) {
        Log.d("MainProcess", String.format("MainProcess/onCreate:thread(%s)", Thread.currentThread().getName()));
        HomeKeyEventReceiver.init(context.getPackageName());
        // Game cache status loads on the io queue while process, preference and memory cache setup
        // go on the serial queue; onCreate waits for neither, so code after this cannot rely on
        // them having finished.
        ThreadPool.io(() -> loadGameCache(context));
        ThreadPool.serial(() -> initCaches(context));
        // These four steps run even when the architecture check failed, so crash capture and the
        // network interceptors exist in every main process.
        ProcessInitializer.init(context);
        FlowManager.setContext(context);
        SdkBootstrap.init();
        CrashHandler.getInstance().init(context);
        if (!archCompatible) {
            return;
        }
        ProcessUtil.onMainCreate(context);
        // Registration comes after the archCompatible check because activityTracker is null when
        // that check failed.
        application.registerActivityLifecycleCallbacks(activityTracker);
        application.registerActivityLifecycleCallbacks(new com.galtenor.kxqp.im.floating.FloatingActivityCallbacks());
        // Sets a process-wide RxJava error handler so errors no subscriber handles go to
        // RxErrorHandler.
        RxJavaPlugins.setErrorHandler(new RxErrorHandler());

        preInflateView(context);

        registerMainLifecycleObserver(context);
        EmojiManager.init(context);

        ServerUrls.setUseTestHost(false);
        // Each package list PackageManagerHelper reports is handed to cacheInstalledPackages.
        PackageManagerHelper.getInstance(context).setPackageInfoCallback(MainProcess::cacheInstalledPackages);

        boolean privacyAgreed = InitHelper.getPrivacyAgreed(context);
        AppLogger.d("MainProcess", "MainProcess/onCreate:privacyAgreed = " + privacyAgreed);
        // Without recorded consent no IPv4 info, third-party SDK, self init, lifecycle tracking or
        // ad info starts here; init3rdSdk is public and guarded by thirdSdkInited, so a later call
        // runs its work only once.
        if (privacyAgreed) {
            //初始化IPv4Info
            InitHelper.initIPv4Info(context);
            // false marks the normal startup path, which in preLoadPackages lets
            // setBiInstallAppParam run.
            init3rdSdk(context, false);
            InitHelper.initSelf(context, false);
            LifeCycleUtil.registerActivityLifeCycle(application, context.getPackageName());

            initAdInfo(context);
        }
        // Runs last, whether or not consent was given, after the ad SDK init started in
        // attachBaseContext.
        AdInitTask.awaitJarLoad();
    }

    private static void loadGameCache(Context context) {
        GameUtilBuild.loadCacheStatus(context);
    }

    /**
     * Runs on the serial queue: process init first, then the sp_flow_info warm-up, then the
     * router's memory cache.
     */
    private void initCaches(Context context) {
        ProcessUtil.initProcess(context, 1, true);
        initSharedPreference(context);
        router.initMemoryCache(context);
    }

    /**
     * Null or empty lists are ignored, so an earlier cached list is kept; a non-empty list is held
     * through a SoftReference, which the garbage collector may clear under memory pressure, so
     * readers must handle a cleared reference.
     */
    private static void cacheInstalledPackages(List list) {
        Log.d("MainProcess", "onCreate: setPackageInfoCallback list = " + (list == null ? null : list.size()));
        if (list != null && !list.isEmpty()) {
            DataInfo.setInstalledPackagesCache(new SoftReference<>(list));
        }
    }

    /**
     * Fills DataInfo with channel, device, launch state, VIP, OAID, Android ID and ad
     * personalisation values, then derives the new-user flag from the ad module; onCreate calls it
     * only after consent.
     */
    public void initAdInfo(Context context) {
        long start = System.currentTimeMillis();
        Log.d("MainProcess", "initAdInfo: start");
        DataInfo.DEBUG_AD_LOG = false;
        DataInfo.setApplicationContext(application);
        DataInfo.setMainChId(ApkUtil.getMainChId(context));
        DataInfo.setSubChId(ApkUtil.getSubChId(context));
        DataInfo.setIsEmulator(DeviceUtil.isEmulator(context));
        // state is a bit mask: bit 0x20 sets is_game, 0x10 sets isApp and 0x02 sets open_game; for
        // example state 0x12 (18) gives is_game 0, isApp 1, open_game 1.
        final int state = GSUtil.getLaunchAppState(context);
        DataInfo.setIs_game(((0x20 & state) == 32) ? 1 : 0);
        DataInfo.setIsApp(((0x10 & state) == 16) ? 1 : 0);
        DataInfo.setIsVip(UserInfoHelper.getInstance().isVip(context));
        DataInfo.setOpen_game(((2 & state) == 2) ? 1 : 0);
        String oaid = OAIDHelper.getOaid(context);
        // An empty OAID leaves any earlier DataInfo value in place.
        if (!TextUtils.isEmpty(oaid)) {
            DataInfo.setOaid(oaid);
        }
        DataInfo.setAid(DeviceInfoUtil.getAndroidId(context));
        DataInfo.setS2sURL(ServerUrls.thirdPartyHost + "terrace_api.php");

        // Personalised ads count as on when sp_customization has no ad key.
        boolean personalizedStatus = SharedPrefsHelper.open(context, "sp_customization").getBoolean("ad", true);
        DataInfo.setPersonalizedStatus(personalizedStatus);
        Log.d("MainProcess", "initAdInfo: end = " + (System.currentTimeMillis() - start));

        IAdModule adModule = AppJoint.service(IAdModule.class);
        // Without an ad module the first-time value, user flag and version pull are all skipped.
        if (adModule != null) {
            long firstTimeReportVersion = adModule.getNewUserFirstTime(context);
            DataInfo.setNewUserFirstTime(firstTimeReportVersion);
            // user_flag is 1 while isDaysPassed(first time, 2) is false and 0 once it is true;
            // only in the latter case is the version data pull queued.
            int user_flag = !DailyTimeUtil.isDaysPassed(firstTimeReportVersion, 2) ? 1 : 0;
            DataInfo.setUser_flag(user_flag);
            if (DailyTimeUtil.isDaysPassed(firstTimeReportVersion, 2)) {
                ThreadPool.io(() -> prepareVersionData(context));
            }
        }

        AppLogger.d("MainProcess", "initAdInfo: dataInfo = " + DataInfo.printString());
    }

    private static void prepareVersionData(Context context) {
        // The server config is fetched only when the ad module does not take its jar from assets.
        if (!RouterServices.adModule.isCopyFromAsset()) {
            VersionManager.getInstance().pullAdJarConfigFromServer(context.getApplicationContext());
        }
    }

    /**
     * Queues icon migration and preset reporting on the statistic queue; preLoadPackages calls it
     * after a required preload.
     */
    public void setBiInstallAppParam(final Context context) {
        ThreadPool.statistic(() -> initBiHelpers(context));
    }

    private static void initBiHelpers(Context context) {
        // Icon migration runs first, then BiUploadHelper is created before the preset params are
        // reported.
        AppIconMigrator.migrate(context);
        BiUploadHelper.getInstance();
        BiUploadHelper.reportPresetParams(context);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("MainProcess", String.format("MainProcess/onLowMemory:thread(%s)", Thread.currentThread().getName()));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MainProcess", String.format("MainProcess/onTrimMemory:thread(%s) level(%s)", Thread.currentThread().getName(), level));
    }

    private void registerMainLifecycleObserver(Context context) {
        try {
            // The observer is found by class name at runtime; an object that is not an
            // ActivityLifecycleCallbacks is dropped, and any load or instantiation error is logged
            // so startup continues.
            Class clz = context.getClassLoader().loadClass("com.galtenor.kxqp.gs.common.LifecycleObserverImpl");
            Object observerObj = clz.newInstance();
            if (observerObj instanceof Application.ActivityLifecycleCallbacks) {
                application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) observerObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainProcess", "registerMainLifecycleObserver/ex:" + e);
        }
    }

    private void preInflateView(Context context) {
        Log.d("MainProcess", "preInflateView: ");
        try {
            // Any exception from the router's async inflation is logged and swallowed so onCreate
            // goes on.
            router.inflateLayoutAsync(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainProcess", "KXQPApplication/preInflateView run:" + e.toString());
        }
    }

    private void loadPushSdk(Context context) {
        AppLogger.d("MainProcess", "loadPushSdk: ");
    }

    public void initPushSdk(Context context) {
        AppLogger.d("MainProcess", "initPushSdk: ");
        if (pushEnabled) {
            try {
                // The class loads without running its static initialiser; initPushSdk(Context)
                // must be static because invoke gets the Class object as receiver, which Java
                // ignores only for static methods, and any failure is printed and swallowed.
                Class clz = Class.forName("com.galtenor.kxqp.push.PushLoader", false, context.getClassLoader());
                Method method = clz.getDeclaredMethod("initPushSdk", Context.class);
                method.invoke(clz, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initWxSdkAsync(final Context context){
        ThreadPool.io(() -> registerWxApp(context));
    }

    private static void registerWxApp(Context context) {
        try {
            String appId = AppIdUtil.getWxAppId(context.getPackageName());
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
            // The app is registered only when IWXAPI reports the client installed; any exception
            // is logged and dropped on the io thread.
            if (api.isWXAppInstalled()) {
                api.registerApp(appId);
            }
        } catch (Exception e) {
            Log.e("MainProcess", "initWxSdk: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void initLaunchImage(final Context context) {
        ThreadPool.io(() -> decodeLaunchImage(context));
    }

    private void decodeLaunchImage(Context context) {
        try {
            // Errors from the router's decode are logged and swallowed so the io task ends
            // quietly.
            router.decodeBitmapAsync(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainProcess", "MainProcess/initLaunchImage run:" + e.toString());
        }
    }

    private void initSharedPreference(Context context) {
        // Opens sp_flow_info early so it is loaded before later readers; the returned object is
        // not kept.
        context.getSharedPreferences("sp_flow_info", Context.MODE_PRIVATE);
    }

    private void initOaid(final Context context) {
        Log.e("MainProcess", "MainProcess/initOaid enter");
        ThreadPool.statistic(() -> initOaidSdk(context));
    }

    private static void initOaidSdk(Context context) {
        // The OAID SDK's callback passes the value it reports to uploadOaid.
        RouterServices.oaidRouter.initSdk(context, s -> uploadOaid(context, s));
    }

    private static void uploadOaid(Context context, String s) {
        AppLogger.d("MainProcess", String.format("InitObserver/uploadToutiaoAction:thread(%s)，oaid(%s)",
                Thread.currentThread().getName(), s));
        // The activation upload runs on every callback, even with an empty OAID; the OAID preset
        // param is set only when BiManager is already initialised and the value is non-empty, and
        // initBiParams also reads the OAID itself for the public params.
        ToutiaoUploader.getInstance().uploadActiveApp(context.getApplicationContext());
        if (BiManager.mInited){
            if (!TextUtils.isEmpty(s)){
                Map<String, Object> presetParams = new HashMap<>();
                presetParams.put("oaid", s);
                BiManager.setPublicPresetParam(presetParams);
            }
        }
    }

    /**
     * 初始化字节统计
     */
    private void initBI(final Context context, final boolean isInitZeroPlatform) {
        Log.e("MainProcess", "MainProcess/initBI enter");
        // NUserHelper is initialised on the calling thread before the BI parameters are queued on
        // the statistic queue.
        NUserHelper.initialize((Application) context.getApplicationContext());
        ThreadPool.statistic(() -> initBiParams(context));
    }

    private void initBiParams(Context context) {
        //渠道
        int mainChId = GameUtilBuild.getMainChId(context);
        int subChId = GameUtilBuild.getSubChId(context);
        // Channel joins the main and sub channel IDs with an underscore, e.g. 12 and 3 give 12_3;
        // BiManager is initialised with it before the user and preset values below are set.
        String channel = mainChId + "_" + subChId;
        BiManager.init(application, channel);//初始化
        Log.e("MainProcess", "MainProcess/initBI inited");
        //用户信息上传
        BiManager.setAndroidId(DeviceInfoUtil.getAndroidId(context));
        BiManager.setOPUID(GameUtil.getIntance().getUUID());
        //公共自定义参数段上传
        final int styleCode = StyleCodeUtil.getDefDisplayStyle(context);
        Map<String, Object> presetParams = new HashMap<>();
        String oaid = RouterServices.oaidRouter.getOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            presetParams.put("oaid", oaid);
        }
        // A style code of -1, or one that formats to an empty string, leaves reg_ab unset.
        if (styleCode != -1) {
            String styleCodeFormat = StyleCodeUtil.formatStyleCode(styleCode);
            if (!TextUtils.isEmpty(styleCodeFormat)) {
                BiManager.setUserPresetParam("reg_ab", styleCodeFormat);
            }
        }

        //激活日期统计逻辑
        String firstDate = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_first_date_v2", "");
        // The first-activation date is computed only while sp_key_first_date_v2 is empty: from the
        // recorded first start time, with a device activation event uploaded, when the version
        // matches statistics, otherwise from the package's first install time with a fixed
        // fallback string; the result is stored so later launches reuse it.
        if (TextUtils.isEmpty(firstDate)) {
            boolean isStatisticsSp = GSUtil.isVersionMatchStatistics(context);
            if (isStatisticsSp) {
                firstDate = DurationUtil.formatTime(TimeUtil.getFirstStartTime(context), "yyyy-MM-dd HH:mm:ss");
                BiEventDeviceActivate biEventDeviceActivate = new BiEventDeviceActivate();
                BiEventUploader.getInstance().uploadDeviceActivateEvent(biEventDeviceActivate);
            } else {
                PackageInfo p = PackageManagerHelper.getInstance(context).getPackageInfoImpl(context.getPackageName());
                if (p != null) {
                    firstDate = DurationUtil.formatTime(p.firstInstallTime, "yyyy-MM-dd HH:mm:ss");
                }
                if (TextUtils.isEmpty(firstDate)) {
                    firstDate = "1970-01-01 08:00:00";
                }
            }
            SharedPrefsHelper.open(context, "sp_config").putString("sp_key_first_date_v2", firstDate);
        }
		presetParams.put("last_activation_date", firstDate);
        //服务器返回的首次启动时间
        String serverFirstDate = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_from_server_first_date", "");
        // The server-provided first start time is sent only when one is stored.
        if (!TextUtils.isEmpty(serverFirstDate)) {
            presetParams.put("op_device_new_time", serverFirstDate);
        }
        presetParams.put("op_activation_channel", mainChId + "");
        presetParams.put("op_activation_sub_channel", subChId + "");
        presetParams.put("app_int_channel", "610036");
        presetParams.put("app_sub_channel", "52");
        presetParams.put("app_int_version", GameUtilBuild.getApkVersion(context, context.getPackageName()));
        try {
            //初始化服务器返回私域信息
            String privateDomainJson = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_private_domain_info", "");
            if (!StringUtils.isEmpty(privateDomainJson)) {
                Gson gson = new Gson();
                PrivateDomain privateDomain = gson.fromJson(privateDomainJson, new TypeToken<PrivateDomain>() {
                }.getType());
                Log.d("MainProcess", "checkPrivateDomain main process run:" + privateDomain);
                if (privateDomain != null) {
                    //判断是否为私域用户
                    if (!StringUtils.isEmpty(privateDomain.getUnionid())) {
                        BiManager.setUserPresetParam("union_id", privateDomain.getUnionid());
                    }
                    if (!StringUtils.isEmpty(privateDomain.getLast_work_time())) {
                        presetParams.put("last_domain_time", privateDomain.getLast_work_time());
                    }
                    if (!StringUtils.isEmpty(privateDomain.getUserid())) {
                        presetParams.put("last_assistant_id", privateDomain.getUserid());
                    }
                    presetParams.put("is_domain_user", privateDomain.getIs_work_user());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The launch state is read again and reported; initAdInfo reads the same value for
        // DataInfo.
        final int state = GSUtil.getLaunchAppState(context);
        GSUtil.reportAppStartResult(state);

        BiManager.setUserPresetParam("storage_space", "" + SDCardUtil.getAvailableSpace());

        // All public params gathered above are set in one call, before logs are flushed.
        BiManager.setPublicPresetParam(presetParams);

        //在此处进行log发送
        LogSender.sendLogAndFlush();
        AppLogger.d("MainProcess", "MainProcess/initBI finish");
        // Crash records are a count under sp_key_client_crash_flag plus version names under
        // sp_key_client_crash_index_1 to _N; a count of 2 reads keys _1 and _2.
        int crashCount = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_client_crash_flag", 0);
        AppLogger.d("MainProcess", "MainProcess/crashCount:" + crashCount);
        if (crashCount > 0) {
            // The count is removed before the loop, so if the process stops mid-loop the remaining
            // index keys are not visited again by this code; each key is removed after reading
            // whether or not it held a name, and only non-empty names are reported to both BI and
            // StatisticsManager2.
            SharedPrefsHelper.open(context, "sp_config").removeCommit("sp_key_client_crash_flag");
            for (int index = 0; index < crashCount; index++) {
                String versionSpKey = String.format("sp_key_client_crash_index_%d", (index + 1));
                String versionName = SharedPrefsHelper.open(context, "sp_config").getString(versionSpKey, "");
                if (!StringUtils.isEmpty(versionName)) {
                    BiEventVmCrash biEventVmCrash = new BiEventVmCrash();
                    biEventVmCrash.flash_back_source = "客户端";
                    biEventVmCrash.vm_version = versionName;
                    BiUploadHelper.getInstance().reportVmCrash(biEventVmCrash);
                    StatisticsManager2.getInstance().reportCrash(context.getPackageName());
                }
                //删除crash记录
                SharedPrefsHelper.open(context, "sp_config").removeCommit(versionSpKey);
            }
        }

        //初始化AB测试工具
        DefaultABManager.getInstance().init();
        BiManager.setUserPresetParam("op_packagename", context.getPackageName());
    }

    /**
     * A null context does nothing and leaves the flag false; the flag is set before the work, so a
     * call made during it returns at once. In preLoadPackages a true isInitMobdInWebView stops the
     * BI install params.
     */
    public void init3rdSdk(Context context, boolean isInitMobdInWebView) {
        AppLogger.d("MainProcess", "MainProcess/init3rdSdk:privacyAgreed m3rdSdkInited = " + thirdSdkInited + ", context = " + context);
        if (context != null) {
            if (!thirdSdkInited) {
                thirdSdkInited = true;
                initSdkBase(context);
                initOaid(context);
                initBI(context, isInitMobdInWebView);
                ProcessUtil.initThirdSdk(application);
                initPushSdk(context);
                DouYinOpenApiFactory.init(new DouYinOpenConfig(PackageKey.keyForPackage(context.getPackageName())));
                initWxSdkAsync(context);
                // Package preloading is queued last, on the io queue.
                ThreadPool.io(() -> preLoadPackages(context, isInitMobdInWebView));
            }
        }
    }

    private void preLoadPackages(Context context, boolean isInitMobdInWebView) {
        // Nothing is preloaded without the installed-apps permission.
        if (PermissionHelper.hasInstalledAppsPermission(context)) {
            boolean needPreload = GSUtil.needClearCache(context);
            boolean isHasSpecialPkgRunTypeDelay = false;
            // The scan stops at the first app whose sp_key_special_pkg_run_type_ value for its
            // package in sp_config equals 2; a missing key reads as -1 and does not count.
            List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
            if (allApps != null && allApps.size() > 0) {
                for (GaltenorAppInfo galtenorAppInfo : allApps) {
                    String key = String.format("sp_key_special_pkg_run_type_%s", galtenorAppInfo.appPackageName);
                    int type = SharedPrefsHelper.open(context, "sp_config").getInt(key, -1);
                    if (type == 2) {
                        isHasSpecialPkgRunTypeDelay = true;
                        break;
                    }
                }
            }
            // A preload is forced when the cache needs clearing or such an app exists; BI install
            // params follow only when clearing was needed and this is not the webview path, so
            // needClearCache false with one type 2 app forces the preload but sends no params.
            PackageManagerHelper.getInstance(context).preLoadPackageSyn(needPreload || isHasSpecialPkgRunTypeDelay);
            if (needPreload && !isInitMobdInWebView) {
                setBiInstallAppParam(context);
            }
        }
    }


    private void migratePlatformCache(Application application) {
        // The old folder is dataDir/.platformcache; dropping the dot gives the target
        // dataDir/platformcache.
        String oldPlatformCache = application.getApplicationInfo().dataDir + File.separator + ".platformcache";
        File f = new File(oldPlatformCache);
        if (f.exists()) {
            String targetPath = oldPlatformCache.replace(".platformcache", "platformcache");
            moveFiles(oldPlatformCache, targetPath);
            // The stored current_plugin_path in feature_all gets the same rename and is written
            // with commit, so it is on disk before attachBaseContext goes on; an empty or missing
            // path is left alone.
            SharedPreferences sp = application.getSharedPreferences("feature_all", Context.MODE_PRIVATE);
            String path = sp.getString("current_plugin_path", null);
            if (!TextUtils.isEmpty(path)) {
                String newPath = path.replace(".platformcache", "platformcache");
                sp.edit().putString("current_plugin_path", newPath).commit();
            }
        }
    }

    /**
     * Moves a tree by recursion: a directory gets its target made, readable by all users, then
     * each child is moved and the old directory deleted, which File.delete does only once it is
     * empty; a file is renamed after its parent folder is made. A missing source does nothing.
     */
    private void moveFiles(String oldPlatformCache, String targetPath) {
        File old = new File(oldPlatformCache);
        if (!old.exists()) {
            return;
        }
        File target = new File(targetPath);
        if (old.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
                target.setReadable(true, false);
            }
            File[] files = old.listFiles();
            if (files != null) for (File f : files) {
                moveFiles(f.getAbsolutePath(), targetPath + File.separator + f.getName());
            }
            old.delete();
        } else if (old.isFile()) {
            if (target.getParentFile() != null && (!target.getParentFile().exists())) {
                target.getParentFile().mkdirs();
                target.getParentFile().setReadable(true, false);
            }
            old.renameTo(target);
        }
    }

    public void initSdkBase(Context context) {

    }
}

/*
 * Receives the request that passed the launch pipeline and makes sure it carries its app extra. It
 * then runs a main-thread resource stage before the game starts. launchGame does the start itself:
 * it may cut acceleration for flagged packages, writes launch records to preferences, starts the
 * app through PlatSdk with an optional login bundle, and updates reports and launch counters. If
 * the resource stage errors, launchGame still runs with the request as it stood before that stage.
 * The static helpers that disconnect or stop acceleration can also be called on their own.
 */
package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.helper.AscentTaskHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.function.CheckGameResConfigDownStateFunction;
import com.galtenor.kxqp.gs.launch.function.DownloadGoogleArFunction;
import com.galtenor.kxqp.gs.launch.function.DownloadResFunction;
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction2;
import com.galtenor.kxqp.gs.launch.function.MoveResourceToAssistantFuncKt;
import com.galtenor.kxqp.gs.launch.function.ProcessConfigGate;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.user.NewUserPrefs;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class StartConsumer implements Consumer<Request2> {
    private static final String TAG = "StartConsumer";

    @Override
    public void accept(Request2 request2) throws Exception {
        handleStart(request2);
    }


    /**
     * The app extra is looked up only when missing. If the repository has none either, the raw
     * request goes on unchanged. Otherwise toBuilder produces a new request that carries the
     * extra.
     */
    public void handleStart(final Request2 rawRequest) throws Exception {

        Log.d(TAG, String.format("StartConsumer/accept:thread(%s)", Thread.currentThread().getName()));


        Request2 temp = null;
        if (rawRequest.getAppExtra() == null) {

            AppExtraBean appExtraBean = AppRepository.getInstance(rawRequest.getActivity()).getAppExtra(rawRequest.getAppInfo().appPackageName);

            if (appExtraBean != null) {


                //重新构建request并赋值AppExtra
                temp = rawRequest.toBuilder().setAppExtra(appExtraBean).build();
            }
        }
        Request2 initRequest = temp == null ? rawRequest : temp;    // request must get app_extra firstly

        //资源配置下载
        Observable.just(initRequest)
                .observeOn(AndroidSchedulers.mainThread())

                .flatMap(new CheckGameResConfigDownStateFunction())

                    .flatMap(new Function<Request2, ObservableSource<Request2>>() {
                        @Override
                        public ObservableSource<Request2> apply(Request2 pending) throws Exception {
                            // Emits the request synchronously into the rest of the chain. If that
                            // delivery throws, the game is launched with this request right away
                            // and the later resource steps are bypassed.
                            return new ObservableSource<Request2>() {
                                @Override
                                public void subscribe(Observer<? super Request2> observer) {
                                    try {
                                        observer.onNext(pending);

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        //下游处理出错时直接启动游戏
                                        Log.e(TAG, "StartConsumer/accept(),error when proceed resource function,msg=" + e.getMessage());
                                        launchGame(pending);
                                    }
                                }
                            };
                        }
                    })


                .flatMap(new DownloadGoogleArFunction())
                .flatMap(new MoveResourceFunction2())
                .flatMap(new MoveResourceToAssistantFuncKt())
                .flatMap(new DownloadResFunction())

                //开始启动流程
                .subscribe(new Consumer<Request2>() {

                    @Override
                    public void accept(Request2 request2) throws Exception {

                        launchGame(request2);
                    }
                }, new ErrorConsumer() {

                    // On error the game is started with initRequest, so any app extra loaded above
                    // is carried into that launch.
                    @Override
                    public void logError(Throwable throwable) throws Exception {
                        super.logError(throwable);
                        //启动游戏
                        launchGame(initRequest);
                    }
                });


    }

    /**
     * Acceleration is cut and the pre-launch records are written before PlatSdk starts the app.
     * Reports and counters are written after it.
     */
    private void launchGame(Request2 request2) {

        Log.d(TAG, String.format("StartConsumer/start:thread(%s)", Thread.currentThread().getName()));


        //双通道启动检查
        DualChannelLauncher.startIfDualChannel(request2);
        GaltenorAppInfo appInfo = request2.getAppInfo();


        LaunchViewModel viewModel = request2.getViewModel();
        Activity activity = request2.getActivity();
        Context applicationContext = activity.getApplicationContext();
        int accountId = request2.getAccountAffinity();

        //需要断开
        if (GameTypeHelper.getInstance().isFlag4(appInfo.getAppPackageName())) {
            Boolean disconnect = SharedPrefsHelper.open(activity, "sp_total_info").getBoolean("sp_disconnectioin", false);
            Log.d(TAG, String.format("StartConsumer/start: need to disconntect thread(%s), disconnect(%s), appInfo(%s)",
                    Thread.currentThread().getName(), disconnect, appInfo));

            // Per-app mode stops acceleration for this package only. Otherwise the whole
            // accelerator is disconnected.
            if (AbTestConfig.isPerAppAccEnabled()) {
                stopAccelerate(activity, appInfo.getAppPackageName());
            } else {
                disconnectAccelerator(activity, null);
            }
            if (!disconnect) {
                //只是用来表明这个是因为启动游戏导致的断开连接
                SharedPrefsHelper.open(activity, "sp_total_info").putString3("sp_disconnectioin_for_game_pkg", appInfo.getAppPackageName());
            }

        }

        //初始化默认账号
        GSUtil.initDefaultAccountIfEmpty(applicationContext);


        StatisticsManager2.getInstance().uploadAreaLaunch(activity, appInfo.getAppPackageName());

        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();

        // Only a non-empty package that is not a plugin (index -1) and has no valid main type is
        // bound to a proxy.
        if (!StringUtils.isEmpty(appInfo.getAppPackageName())
                && PluginUtil.getPluginIndex(appInfo.getAppPackageName()) == -1
                && !gameTypeHelper.isValidMainType(gameTypeHelper.getMainType(appInfo.getAppPackageName()))) {

            StatisticsManager2.getInstance().sendEvent(activity,
                    85000,
                    "启动加速游戏");
            bindProxy(activity, appInfo.getAppPackageName());
        }


        //记录Google Play首次启动时间
        if (TextUtils.equals("com.android.vending", appInfo.getAppPackageName())) {
            SharedPrefsHelper pre_google_start = SharedPrefsHelper.open(activity, "sp_google_pre_start");
            if (pre_google_start.getLong("gp_first_start_time", 0L) == 0L) {
                pre_google_start.putLong3("gp_first_start_time", System.currentTimeMillis());
            }
        }





        //=================================启动=================================

        Bundle extras = null;
        // Only packages matched by isVendingOrWebView get a login bundle. For all others
        // startAppNew receives null extras.
        if (PluginUtil.isVendingOrWebView(appInfo.getAppPackageName())) {

            extras = PlatSdk.getInstance().buildLoginBundle(accountId, applicationContext);
            extras.putString("intentUrl", appInfo.intentUrl);
            // commonUrl is added only for this one package, and only when the request carries
            // non-empty extra info.
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.exce.wv") && !TextUtils.isEmpty(request2.getExtraInfo())) {
                extras.putString("commonUrl", request2.getExtraInfo());
                LogUtil2.d(TAG, "onCreate extras: commonUrl: " + request2.getExtraInfo());
            }
            Log.d(TAG, "onCreate extras:startGame: " + extras);
        }

        //=================================启动前=================================
        SharedPrefsHelper lastAppAndCount = SharedPrefsHelper.open(activity, "last_app_and_count");

        lastAppAndCount.putString3("lastLaunch", appInfo.getAppPackageName());
        viewModel.setRegionId(System.currentTimeMillis());


        NewUserPrefs.saveLastLaunchedGamePlanetId(appInfo.getAppPackageName());

        if (lastAppAndCount.getBoolean(appInfo.getAppPackageName() + ".give_tips", true)) {
            lastAppAndCount.putBoolean2(appInfo.getAppPackageName() + ".give_tips", true);
        }

        //记录游戏被点击的时间
        SharedPrefsHelper.open(activity, "sp_app_launch_time").putLong3(appInfo.getAppPackageName(),
                System.currentTimeMillis());

        GSUtil.recordFirstStartTime(activity, appInfo.getAppPackageName());

        //=================================启动=================================
        //启动游戏
        PlatSdk.getInstance().startAppNew(activity, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), extras);



        // A missing source page falls back to a fixed label, so both reports carry a page name.
        String fromPage = appInfo.fromPage;
        if (StringUtils.isEmpty(fromPage)) {
            fromPage = "启动页";
        }



        BiUploadHelper.getInstance().reportAppLaunchWithArea(activity, fromPage, 2, appInfo);
        BiUploadHelper.getInstance().reportAppLaunchWithArea(activity, fromPage, 3, appInfo);

        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                //任务进度统计
                AscentTaskHelper.getInstance(activity).update(activity,
                        new AscentTaskHelper.UpdateParams(3, true));

            }
        });

        TaskHelper.markInitialTasksFinished(activity);

        preloadShareLib(appInfo.getAppPackageName(), applicationContext);


        //不是特殊游戏就标记
        if (!TextUtils.equals(appInfo.getAppPackageName(), "com.hotplaygames.gt")) {

            lastAppAndCount.putString3("sp_key_last_Launched_game_pkg_not_special", appInfo.getAppPackageName());
            if (AbTestConfig.isGameOrderEnabled()) {
                GameOrderRepo.INSTANCE.promoteGame(appInfo);
            }
        }

        //=================================统计=================================


        if (!lastAppAndCount.getBoolean("sp_key_has_Launched_game", false)) {
            lastAppAndCount.putBoolean2("sp_key_has_Launched_game", true);
            //初次启动游戏完成
            onFirstLaunch(applicationContext);
            lastAppAndCount.putLong3("FIRST_START_APP_TIME", System.currentTimeMillis()
                    + 7 * 24 * 60 * 60 * 1000);
        }

        // The counter is capped at 4: a stored 3 becomes 4, and a stored 4 stays 4. When the
        // process gate is ready and any of the three skip groups is on, launches of packages in
        // the skip list are not counted.
        int startGameTime = SharedPrefsHelper.open(activity, "last_app_and_count").getInt("sp_key_start_game_time", 0);
        if (startGameTime < 4) {
            startGameTime += 1;

            // 满足条件时，跳过名单中的应用不计入启动次数
            if (ProcessConfigGate.INSTANCE.isWeChatReady() &&
                    (AbTestConfig.isSkipPackagesGroupA()
                            || AbTestConfig.isSkipPackagesGroupB()
                            || AbTestConfig.isSkipPackagesGroupC())) {
                if (!ProcessConfigGate.INSTANCE.getSkipPackages().contains(appInfo.getAppPackageName())) {

                    SharedPrefsHelper.open(activity, "last_app_and_count").putInt2("sp_key_start_game_time", startGameTime);
                }
            } else {
                SharedPrefsHelper.open(activity, "last_app_and_count").putInt2("sp_key_start_game_time", startGameTime);
            }

        }

        //ab_af_1：被启动游戏,在game_extra的TagFlag =1，且IsAccelerate() =true的启动次数
        if (request2.getAppExtra() != null && request2.getAppExtra().getTagFlag() == 1 && request2.getAppExtra().isAccelerate()) {
            int ab_af_1 = SharedPrefsHelper.open(activity, "sp_config").getInt("sp_key_start_game_ab_af_1_count", 0);

            ab_af_1++;
            SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_start_game_ab_af_1_count", ab_af_1);
        }

        //ab_af_2：所在测试组中的启动次数
        if (AbTestConfig.isAccTipGroup()) {

            int ab_af_2 = SharedPrefsHelper.open(activity, "sp_config").getInt("sp_key_start_game_ab_af_2_count", 0);

            ab_af_2++;
            SharedPrefsHelper.open(activity, "sp_config").putInt2("sp_key_start_game_ab_af_2_count", ab_af_2);

        }
    }


    private void onFirstLaunch(Context context) {
    }


    /**
     * Asks the app's own CustomIntentService, through an explicit component and an action built
     * from the app's package name, to fetch share-library info for pkg. Nothing is sent when pkg
     * is empty or its stored flag is already true. Any exception from startService, such as a
     * refused background start, is ignored and the launch goes on.
     */
    public void preloadShareLib(String pkg, Context context) {

        final String SP_SHARE_INFO = "sp_share_info";
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, SP_SHARE_INFO);
        boolean hasGetShareInfo = sp.getBoolean(pkg, false);
        //如果游戏已经获取过分享库信息，那么忽略
        if (!TextUtils.isEmpty(pkg) && context != null && !hasGetShareInfo) {

            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".pre.get.share.info");
            intent.putExtra("shareLibName", pkg);
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.gs.service.CustomIntentService");
            intent.setComponent(componentName);

            try {
                context.startService(intent);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Automatic optimal-proxy selection is turned off on every call, even when the accelerator is
     * already disconnected. While the stored flag is true the method returns there. Otherwise it
     * switches the connection off, sets the flag and posts a no-connection ProxyUiEvent. LiveData
     * postValue lets that post come from any thread.
     */
    public static void disconnectAccelerator(Context context, String pkg) {

        //关闭自动优选
        Boolean autoConnect = false;
        GSUtil.setAutoConnectOptimalProxy(context, false);

        Boolean disconnect = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        if(disconnect){

            return;
        }

        //断开连接
        boolean forground = GSUtil.isAppForeground(context, pkg);
        LogUtil2.d(TAG, "disconnect: forground = " + forground + ", pkg = " + pkg);
        ProcessManager.switchConnectState(context, false, !forground, false, null, null);

        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_disconnectioin", true);

        //发送页面上代理选择和断开时的刷新
        ProxyUiEvent value = new ProxyUiEvent().setRegion(CityBean.buildNoConnectionNode(context))
                .select(context, -2).setToast(true);
        LiveDataBus.get().with(   ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(value);

    }

    /* 关闭该包的加速*/
    public static void stopAccelerate(Context context, String pkg) {
        // Returns early when dis-acceleration is already enabled for pkg. Otherwise it stops the
        // proxy for that package, stores the state and posts the same no-connection UI event as
        // disconnectAccelerator.
        if(AccNodeStore.INSTANCE.isDisAccEnabled(pkg)){
            return;
        }
        ProxyConfigHelper.stopProxyForPkg(context, pkg);

        AccNodeStore.INSTANCE.setDisAccState(pkg,"process_disAcc");

        //发送页面上代理选择和断开时的刷新
        ProxyUiEvent value = new ProxyUiEvent().setRegion(CityBean.buildNoConnectionNode(context))
                .select(context, -2).setToast(true);
        LiveDataBus.get().with(   ProxyUiEvent.eventKey, ProxyUiEvent.class).postValue(value);


    }


    /**
     * 绑定apk和服务节点ip
     */
    private void bindProxy(Context context, String pkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper acceleratePre = SharedPrefsHelper.open(context, "last_app_bind_proxy");
                String proxy = acceleratePre.getString(pkg, "");
                if (!TextUtils.isEmpty(proxy) && proxy.split(":").length == 2) {

                    LogUtil2.d(TAG, "bind app and proxy: " + pkg + " " + proxy);
                    ResponseCallExecutor<Object> callExecutor = new ResponseCallExecutor<>(context);
                    RequestBody build = new FormBody.Builder().add("apkpkg", pkg).add("ip", proxy).build();
                    callExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://gapi.service.example/")
                            .accelerateIp(build));
                    Object responseData = callExecutor.execute2();
                    LogUtil2.d(TAG, "statistics/accelerateip Success responseData:" + responseData);
                }
            }
        });
    }

}

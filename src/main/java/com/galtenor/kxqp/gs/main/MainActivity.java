/*
 * Runs the app's main screen. It inflates a container layout, decides whether a splash ad opens
 * first, and then starts the setup in initAfterSplash. That setup registers receivers, loads the
 * plugin, seeds stored time windows and mounts ContainerFragment through checkShowAdOrMain and
 * showMainView. The fields splashShowing, resumed and handler tie onCreate, onResume, onStop and
 * runWhenIdle together, so each step either runs at once or is pushed back while a splash covers
 * the screen. Package, local and app-private broadcasts feed the inner NetWatchConnection, the
 * acceleration timer and the file-open flow, and onDestroy undoes each registration that
 * registerReceivers makes.
 */
package com.galtenor.kxqp.gs.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.mibelor.ab_builder.config.AbEventBus;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ab_builder.manager.DefaultABManager;
import com.mibelor.bytedancebi.bean.BiEventSwitchFrontAndBack;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.community.helper.TitleLoader;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.listerner.ResultListener;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.CheckCouponCondition;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.dialog.WarnDialogHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.helper.VMPermissionHelper;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.AvailableActivity;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.ranking.RankDialogShadowHelper;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.medal.helper.DailyTaskChecker;
import com.galtenor.kxqp.gs.ui.medal.helper.MedalTaskHelper;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.itemCount;
import com.galtenor.kxqp.gs.view.other.MyTabLayout;
import com.galtenor.kxqp.im.FinalFighterManager;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.galtenor.kxqp.im.entity.FighterResult;
import com.galtenor.kxqp.im.ui.VoiceRoomActivity;
import com.galtenor.kxqp.im.vm.FighterViewModel;
import com.galtenor.kxqp.im.widgets.dialog.FighterFinishedDialog;
import com.galtenor.kxqp.netwatch.ReportNetDataService;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.splash.SplashManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileCopyUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.NotificationHelper;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.user.account.tracking.AnalyticsTracker;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends GSBaseActivity implements MainContract.LoadCallback {

    public static final String TAG = "MainActivity";
    /**
     * Static, so all instances and other classes read one value. It keeps this default until the
     * call to initPackageName, posted from initAfterSplash, overwrites it.
     */
    public static String packageName = "com.mibelor.gspace";
    /**
     * Derived as packageName + ".b64" when the class loads. Each assignment to packageName in
     * initPackageName reassigns this right after, so the pair stays in step.
     */
    public static String packageNameB64 = packageName + ".b64";
    /**
     * Bound to the main looper and created in onCreate before any use. runWhenIdle, the delayed
     * steps in initAfterSplash and the focus broadcast all post through it, so none of them may
     * run before onCreate.
     */
    private Handler handler;
    private InitObserver initObserver;
    private PLTObserver pltObserver;
    /**
     * Created in initAfterSplash before registerReceivers, because noticeReceiver can call
     * startAccTimer, which adds to it. It stays null when initAfterSplash never runs, which is why
     * onDestroy checks for null.
     */
    private CompositeDisposable disposables;
    private Disposable accTimerDisposable;
    private ContainerFragment containerFragment;
    private RankDialogShadowHelper shadowHelper;

    private IAdModule adModule;
    /**
     * Set when the splash ad activity is started and cleared by onStop's delayed runnable or by
     * onDestroy. While it is true, runWhenIdle posts work 1200 ms later; once it is false,
     * runWhenIdle drops the work.
     */
    private boolean splashShowing;
    /**
     * Set true only in onCreate and false only in onPause. So only the first onResume after
     * creation can see true; each later resume takes the immediate branch in onResume.
     */
    private boolean resumed;
    private Disposable accountEventDisposable;

    private VMPermissionHelper permissionHelper;

    private FighterViewModel fighterViewModel;
    /**
     * Static, so it lasts for the whole process. Only the first layout inflated in a process gets
     * the start image as background; a recreated activity inflates without it.
     */
    private static boolean coldLaunch = true;
    @Override
    protected void initId() {
        // The helper is handed the window-shadow view, and onDestroy calls its unregister.
        View vWindowShadow = findViewById(R.id.v_window_shadow);
        shadowHelper = new RankDialogShadowHelper(this, vWindowShadow);
    }

    @Override
    protected View getLayout() {
        // Inflated with a null parent, so the root element's layout_ attributes have no parent to
        // apply to; the base class attaches the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_container, null);
        Log.d(TAG, "getLayout coldLaunch = " + coldLaunch);
        //启动图代替首页 首次展示后取消背景防止首页别的窗口出现背景卡顿
        if (coldLaunch) {
            // The flag is cleared before the method returns, so any later inflation in this
            // process, for example after a configuration change, takes the else branch and sets no
            // background.
            coldLaunch = false;
            view.setBackgroundResource(R.drawable.start_pager);
        } else {
            view.setBackgroundDrawable(null);
        }
        return view;
    }

    public static void launch(Context context) {
        // Reopens the main screen on the tab that MainTabNavigator names as the main tab.
        launchAtIndex(context, MainTabNavigator.getMainTabIndex());
    }

    public static void launchAtIndex(Context context, int index) {
        // The action is prefixed with the running package name. The broadcast is sent before the
        // activity start, so the index is broadcast even if startActivity throws; that failure is
        // swallowed.
        Intent broadcast = new Intent(context.getPackageName() + ".action.switch.fragment");
        broadcast.putExtra("index", index);
        context.sendBroadcast(broadcast);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("launch", true);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, String.format("MainActivity/onCreate:thread(%s)", Thread.currentThread().getName()));
        SplashManager.markEnterMainTime();
        // mContext is set first, because the preference, ad and runnable code in the rest of
        // onCreate and in initAfterSplash reads it.
        mContext = this;
        StatisticsBuilder.getInstance().builder().setDescription("进入主界面").setPriKey1(148000).setPriKey2(9).setIntKey0().build(this);
        super.onCreate(savedInstanceState);
        resumed = true;
        handler = new Handler(Looper.getMainLooper());

        // The same test flag guards HomeKeyEventReceiver.onStop in onStop and the unregister in
        // onDestroy, so registration and teardown match.
        if (AbTestConfig.isHomeKeyAdEnabled()) {
            HomeKeyEventReceiver.registerReceive(this);
        }
        // Along each branch, initAfterSplash is called at once, or posted 1200 ms later through
        // runWhenIdle, or skipped when the activity is already finishing by then.
        if(!AbTestConfig.isAdDisabled()){
            HomeKeyEventReceiver.checkHomeAd = false;
            // AppJoint.service can yield null; then no splash is shown and setup runs at once in
            // the else branch.
            adModule = AppJoint.service(IAdModule.class);
            if (adModule != null) {
                adModule.reset();
                // awaitInit runs before hasBestSplashAd, so the module is asked for a splash only
                // after the wait in AdInitTask returns.
                AdInitTask.awaitInit();
                boolean hasBestSplashAd = adModule.hasBestSplashAd();
                Log.d(TAG, "onCreate: hasBestSplashAd = " + hasBestSplashAd);
                if (hasBestSplashAd) {
                    SplashManager.markEnterSplashTime();
                    adModule.startAdSplashActivity(mContext, true, R.drawable.start_pager, R.drawable.icon, 1);
                    // Set only after the splash activity has been started. The runWhenIdle call
                    // below reads it as true and therefore posts instead of dropping.
                    splashShowing = true;
                    if (AbTestConfig.isSplashInitImmediate()) {
                        initAfterSplash();
                    } else {
                        // With the immediate-init test off, setup is delayed 1200 ms behind the
                        // splash. The runnable checks isFinishing again because the activity may
                        // be closing when the delay ends.
                        runWhenIdle(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    initAfterSplash();
                                }
                            }
                        });
                    }
                } else {
                    initAfterSplash();
                }
                // Called in every branch where the module exists, after setup has been run or
                // scheduled, with no further condition.
                adModule.mainUiOnCreate(this);
            } else {
                initAfterSplash();
            }
        }else{
            initAfterSplash();
        }

        // A non-empty stored value marks a one-tap login that never reported a result. It is
        // logged as a failure and then blanked, so each pending attempt is reported once.
        if (!StringUtils.isEmpty(SharedPrefsHelper.open(mContext, "sp_config").getString("sp_key_start_one_button_login", ""))) {
            AnalyticsTracker.getInstance().logLoginResult(false, "未知", "一键登录", "登陆");
            SharedPrefsHelper.open(mContext, "sp_config").putString3("sp_key_start_one_button_login", "");
        }
        permissionHelper = new VMPermissionHelper(this);
        fighterViewModel = ViewModelProviders.of(this).get(FighterViewModel.class);
        // The observer is tied to this activity's lifecycle, so results arrive only while it is
        // started. Only finished results open the dialog, and a true answer from that dialog opens
        // VoiceRoomActivity.
        fighterViewModel.fighterResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFighterResult((FighterResult) o);
            }

            public void onFighterResult(FighterResult fighterResult) {
                if (fighterResult.isFinished()) {
                    new FighterFinishedDialog(MainActivity.this).setResult(fighterResult)
                            .setListener(new ResultListener() {
                        @Override
                        public void onResult(boolean b) {
                            if (b) VoiceRoomActivity.start(MainActivity.this);
                        }
                    }).show();
                }
            }
        });
    }



    /**
     * Posts the runnable 1200 ms ahead only when splashShowing is true and the activity is not
     * finishing. Otherwise the runnable is never run, so a caller cannot count on it running.
     */
    private void runWhenIdle(Runnable runnable) {
        Log.d(TAG, "actionIdle: idleAction = " + splashShowing + ", runnable = " + runnable);
        if (splashShowing && !isFinishing()) {
            handler.postDelayed(runnable, 1200);
        }
    }

    /**
     * Main setup, reached once per onCreate unless the deferred path is skipped. It does some
     * steps inline, posts three main-thread steps at 16 ms, 1000 ms and 5000 ms, and queues one
     * serial background job for rollback, verification and the coupon check.
     */
    private void initAfterSplash() {
        Log.d(TAG, "actionOnCreate: ");
        handleViewIntent();
        loadPluginAsync();
        // On the computation pool, copyFiles finishes before checkShowAdOrMain starts, so the
        // container fragment is mounted only after the copy returns.
        ThreadPool.computation(new Runnable() {
            @Override
            public void run() {
                FileCopyUtil.copyFiles(MainActivity.this);
                checkShowAdOrMain();
            }
        });

        BiManager.setUserPresetParam("real_name_state", BiUploadHelper.getInstance().getLoginStatus(this));

        // Must come before registerReceivers. noticeReceiver may call startAccTimer, which adds to
        // disposables.
        disposables = new CompositeDisposable();
        registerReceivers();

        AssistantAppManager.getInstance(this).checkAssistantAppStateAsync();

        // Posted rather than called inline, so the static package names are settled only after
        // onCreate returns. Code that reads them earlier sees the defaults.
        handler.postDelayed(new Runnable() {
            public void run() {
                initPackageName();
            }
        }, 16);

        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    // getIntent is read when the runnable fires, not when it is posted. An intent
                    // delivered through onNewIntent within the first second is the one used.
                    sendOperateGameBroadcast(getIntent());
                }
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            public void run() {
                // Only the animation is skipped after destruction. dealPushEvents and the
                // background removal still run.
                if (!destroyed()) {
                    showGoogleAccountGif();
                }
                dealPushEvents();
                //启动图代替首页 移除MainActivity的启动图背景防止首页别的窗口出现背景卡顿
                View viewById = findViewById(R.id.fl_content_root);
                if (viewById != null && viewById.getBackground() != null) {
                    viewById.setBackground(null);
                }
            }
        }, 5000);
        showPopupDialog();
        // A stored 0 means no end time yet, so the window is set once, at first launch, and never
        // extended. 1000*60*60*24 = 86,400,000 still fits in an int; multiplying by 7L widens it
        // to long, giving 604,800,000 ms.
        if (SharedPrefsHelper.open(mContext, "last_app_and_count").getLong("START_APP_SEVEN_DAY", 0L) == 0) {
            long sevenDayTimeEnd = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7L);
            SharedPrefsHelper.open(mContext,"last_app_and_count").putLong3("START_APP_SEVEN_DAY", sevenDayTimeEnd);
        }
        // 新用户结束时间：当前时间+3天
        if (AbTestConfig.isNewUserTimeEnabled(mContext)) {
            // Only under the new-user test flag and only when nothing is stored. The added span is
            // 1000*60*60*24*3L = 259,200,000 ms, that is three days from now.
            if (SharedPrefsHelper.open(mContext,"extractInfo").getLong("sp_key_game_new_user_end_time", 0L) == 0) {
                long sevenDayTimeEnd = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 3L);
                SharedPrefsHelper.open(mContext,"extractInfo").putLong3("sp_key_game_new_user_end_time", sevenDayTimeEnd);
            }
        }
        // Runs on the serial pool, so it is ordered with other serial jobs. The blocking network
        // call below therefore stays off the main thread.
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {

                RollBackManager.getInstance().restorePending(MainActivity.this);

                RealNameAuthenticationDialogUtil.refreshVerifyStatus(MainActivity.this);
                PageTransHelper.upgradeSendPageTransCounts(MainActivity.this, "MainActivity/onCreate");

                //统计google登录信息
                String lastLoginAccount = SharedPrefsHelper.open(MainActivity.this,"sp_config").getString("sp_key_last_login_google_account", "");
                if (!TextUtils.isEmpty(lastLoginAccount)) {
                    BiManager.setPublicPresetParam("login_google_acc", lastLoginAccount);
                }

                // 调用BF优惠券接口判断用户是否有优惠券
                long currentTime = System.currentTimeMillis()/1000;
                boolean hasDrawBfCoupons = SharedPrefsHelper.open(mContext,"sp_google_coupon_be_bf_test").getBoolean("sp_key_has_draw_bf_coupons", false);
                long newAddTime = GSUtil.getStatisticsTime(mContext);
                boolean startNewGame = SharedPrefsHelper.open(mContext,"sp_google_coupon_be_bf_test").getBoolean("sp_key_bf_start_new_app", false);
                // 谷歌账号入口是否显示
                boolean isShowGoogleEntrance = true;
                // When the key is absent the entrance counts as shown (true). When it is present,
                // its stored value decides.
                if (SharedPrefsHelper.open(mContext,"sp_total_info").contains("SP_GOOGLE_ACCOUNT_ENTRANCE")) {
                    isShowGoogleEntrance = SharedPrefsHelper.open(mContext,"sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
                    Log.d(TAG, "showDrawCouponDialog: showGoogle=" + isShowGoogleEntrance);
                }
                // 下次显示弹框的时间
                long nextTime = SharedPrefsHelper.open(mContext,"sp_google_coupon_be_bf_test").getLong("sp_key_show_bf_dialog_after_time", 0L);
                // 显示的次数
                int showBFDialog = SharedPrefsHelper.open(mContext,"sp_google_coupon_be_bf_test").getInt("sp_key_show_bf_dialog_counts", 0);
                List<AccountItem> allAccounts = GSUtil.getAllAccounts();
                Log.d(TAG, String.format("showDrawCouponDialog: currentTime = %s," +
                                "newAddTime = %s,startNewGame=%s,showAfterTime=%s,showCount=%s," +
                                "canRequest=%s，hasDraw=%s,isBW1=%s,isBW2=%s",
                        currentTime, newAddTime,startNewGame, nextTime, showBFDialog,
                        isShowGoogleEntrance, hasDrawBfCoupons, AbTestConfig.isCouponGroupB1(), AbTestConfig.isCouponGroupB2()));
                // All conditions must hold: more than 604,800 s (7 days) since newAddTime; B1
                // group, or B2 group with a new app started; the next-show time reached; fewer
                // than 3 shows, so counts 0, 1 and 2 pass; entrance shown; no coupon drawn; and no
                // accounts. Example: newAddTime = now − 700,000 passes the first test, while now −
                // 600,000 fails it.
                if (currentTime - newAddTime > 7 * 24 * 60 * 60L &&
                        (AbTestConfig.isCouponGroupB1() || (AbTestConfig.isCouponGroupB2() && startNewGame)) &&
                        currentTime >= nextTime && showBFDialog < 3 &&
                        isShowGoogleEntrance && !hasDrawBfCoupons &&
                        allAccounts.size()==0) {
                    // execute().get() blocks this serial worker until the response arrives, which
                    // is why the whole check sits on a background pool.
                    Response<CheckCouponCondition> response = ApiManager2.create(ServerApi.class)
                            .checkCouponCondition("2", new JSONArray().toString()).execute().get();
                    Log.d(TAG, "showDrawCouponDialog: response=" + response);
                    if (response != null) {
                        // Code 5 means the coupon was already taken. That is stored, so the
                        // drawn-coupon test fails on every later launch and no more requests are
                        // made.
                        if (response.code() == 5) {
                            // 优惠券已领取
                            SharedPrefsHelper.open(mContext,"sp_google_coupon_be_bf_test").putBoolean2("sp_key_has_draw_bf_coupons", true);
                            return;
                        }
                        // 不满足领券资格 | 资格存在但是优惠券不存在
                        if (response.data() == null || response.data().isHas() != 1) return;
                        // The dialog needs the main thread, so it is posted through handler.
                        // response is effectively final and captured as is.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AbTestCouponHelper.INSTANCE.showDrawCouponDialog(MainActivity.this,
                                        response.data().getStartPkgList(), response.data().getCouponDetail());
                            }
                        });
                    }
                }
            }
        });

        GSUtil.checkPrivateDomain(this, false);
        VoiceRoomHelper2.INSTANCE.autoJoinRoom(this);
    }

    private void handleViewIntent() {
        Intent intent = getIntent();
        if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.toString();
                if (url.startsWith("ourplay://main?uqid=")) {
                    // The privacy flag defaults to false, so a deep link that arrives before the
                    // user has agreed closes the screen. finish only schedules the close, so the
                    // rest of initAfterSplash still runs.
                    boolean isAgreedPrivacy = SharedPrefsHelper.open(this, "hello").getBoolean("privacy_agreed", false);
                    if (!isAgreedPrivacy) {
                        Log.d("getVip","cant start app");
                        finish();
                    }
                } else if (url.startsWith("market://")) {
                    if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                        AppDetailActivity.start(this, uri.getQueryParameter("id"),"");
                    }
                }
            }
        }
    }

    /**
     * 检测广告or主界面
     */
    private void checkShowAdOrMain() {

        // Called on the computation thread right after the file copy. It records the event, then
        // hands the view work to the main thread.
        StatisticsBuilder.getInstance().builder().setDescription("checkShowAdOrMain")
                .setPriKey1(148000)
                .setPriKey2(10)
                .setIntKey0().build(this);
        // Fragment transactions must run on the main thread. The destroyed check stops a mount
        // onto an activity that went away during the copy.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed()) return;
                showMainView();
            }
        });

        // Runs on the worker right after the post is queued, so it may finish before or after
        // showMainView.
        MedalTaskHelper.uploadLogin(MainActivity.this);
    }


    private void showMainView() {
        Log.d(TAG, String.format("MainActivity/showMainView:thread(%s)", Thread.currentThread().getName()));
        StatisticsBuilder.getInstance().builder().setDescription("showMainView")
                .setPriKey1(148000)
                .setPriKey2(11)
                .setIntKey0().build(this);
        // PLTObserver starts at once. InitObserver's work waits 2000 ms behind the first layout,
        // and onDestroy calls cancelWork in case that delay has not yet run.
        pltObserver = new PLTObserver(this);
        pltObserver.initPLT();
        initObserver = new InitObserver(this);
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                initObserver.initWork();
            }
        }, 2000);
        containerFragment = new ContainerFragment();
        // The shortcut flag is copied into the new fragment's arguments. If a fragment with the
        // tag already exists, that new instance and its arguments are dropped.
        if (getIntent() != null) {
            boolean fromShortcutDownload = getIntent().getBooleanExtra("cmd_from_shortcut_download_plugin", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("cmd_from_shortcut_download_plugin", fromShortcutDownload);
            containerFragment.setArguments(bundle);
        }
        // Looking the fragment up by tag keeps a restored activity from stacking a second
        // ContainerFragment over the one the fragment manager brought back.
        Fragment findFragment = getSupportFragmentManager().findFragmentByTag("ContainerFragment");
        if (findFragment == null) {
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved, which can happen since this runs from a posted task.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, containerFragment, "ContainerFragment").commitAllowingStateLoss();
        } else {
            if (findFragment instanceof ContainerFragment) {
                containerFragment = (ContainerFragment) findFragment;
            }
        }

    }

    /**
     * For one fixed host package id, it probes two candidate packages in order, and the first one
     * installed wins. If neither is found, the static fields keep their earlier values. Any other
     * host uses its own package name.
     */
    private void initPackageName() {
        if ("com.jiuyou.weplay".equals(getPackageName())) {
            try {
                PackageManagerHelper pmh = PackageManagerHelper.getInstance(mContext);
                if (pmh.getNativePackageInfo("com.mibelor.gspace", 0) != null) {
                    packageName = "com.mibelor.gspace";
                    packageNameB64 = packageName + ".b64";
                    return;
                }
            } catch (Exception e) {
            e.printStackTrace();
            }
            try {
                PackageManagerHelper pmh = PackageManagerHelper.getInstance(mContext);
                if (pmh.getNativePackageInfo("com.mibelor.gospace", 0) != null) {
                    packageName = "com.mibelor.gospace";
                    packageNameB64 = packageName + ".b64";
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            packageName = getPackageName();
            packageNameB64 = packageName + ".b64";
        }
    }

    /**
     * 显示一个动态效果
     */
    private void showGoogleAccountGif() {
        // Sizes the view at 134 by 36 dp, converted to pixels by DensityUtil for the device
        // density, then has the image loader fill it with the animated drawable.
        ImageView imageView = new ImageView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dip2px(mContext, 134), DensityUtil.dip2px(mContext, 36));
        imageView.setLayoutParams(params);
        com.mibelor.glide.ImageLoader.with(this).load(R.drawable.gif_google_account).into(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d(TAG, "onResume: ");
        // The ad module's resume hook runs before the deferred-work decision, on every resume.
        if (!AbTestConfig.isAdDisabled() && adModule != null) {
            adModule.mainUiOnResume(this);
        }
        // actionOnResume runs at once when setup is immediate, when this is not the first resume
        // (resumed was cleared in onPause), or when no splash is showing. Only the first resume
        // behind a splash is pushed 1200 ms through runWhenIdle.
        if (AbTestConfig.isSplashInitImmediate() || !resumed || !splashShowing) {
            actionOnResume();
        } else {
            runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        actionOnResume();
                    }
                }
            });
        }
    }

    /**
     * Runs on resume, at once or deferred. The two loaders are restarted each time, so their data
     * is refreshed per resume.
     */
    private void actionOnResume() {
        Log.d(TAG, "actionOnResume: ");
        startAvailableIfNeeded();
        UserDataLoader.getInstance(this).startLoad();
        TitleLoader.getInstance(this).startLoad();
        FinalFighterManager.showFinalFighterDialogIfNeeded(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed makes every later onResume take the immediate branch.
        resumed = false;
        if (adModule != null) {
            adModule.mainUiPause();
        }
    }

    private void startAvailableIfNeeded() {
        // ioAfterSerial places the check behind queued serial work. Each resume outside the
        // mainland region starts AvailableActivity again.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                if (GSUtil.isInMainland(MainActivity.this)) {
                    return;
                }
                startActivity(new Intent(MainActivity.this, AvailableActivity.class));
            }
        });
    }

    private void showPopupDialog() {
        WarnDialogHelper.checkWarnInfo(getContext(), null);
    }

    private boolean focusFinishSent = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posted so the check runs after the focus change has been handled. focusFinishSent limits
        // the navigation-finished broadcast to the first gain of focus per instance.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed()) return;
                if (hasFocus && !focusFinishSent) {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".enter.main.finish.nav");
                    sendBroadcast(intent);
                    focusFinishSent = true;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because handleViewIntent and dealPushEvents read getIntent rather
        // than the parameter.
        setIntent(intent);
        handleViewIntent();
        if (containerFragment != null) {
            // containerFragment is null until showMainView has run, so an early intent skips the
            // fragment and only the broadcast and push handling happen.
            containerFragment.handleNewIntent(intent);
        }
        sendOperateGameBroadcast(intent);
        dealPushEvents();
    }

    private void dealPushEvents() {
        // A push can carry a full Intent under "targetIntent"; when present it is started as is.
        // Both the 5000 ms step and onNewIntent call this, so the same intent can be started again
        // when both read it.
        Intent targetIntent = getIntent().getParcelableExtra("targetIntent");
        Log.i("MainActivity", "dealPushEvents: " + targetIntent);
        if (targetIntent != null) {
            startActivity(targetIntent);
        }
    }

    /**
     * Guards noticeReceiver against starting a second timer. It is cleared when the timer stops
     * itself and in onDestroy.
     */
    private boolean accStarted = false;

    /**
     * 开始计时，22点后停止加速
     */
    public void startAccTimer() {
        // interval(0, 5, MINUTES) ticks at once and then every 5 minutes, delivered on the main
        // thread.
        accTimerDisposable = Observable.interval(0, 5, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        // HOUR_OF_DAY greater than 21 matches 22:00 to 23:59 local time. A tick at
                        // 21:59 does nothing, and the first tick at or after 22:00 clears the
                        // notice key, resets accStarted, disposes the timer and exits the
                        // accelerator.
                        if (hour > 21) {
                            SharedPrefsHelper.open(mContext, "sp_config").putString3("sp_key_key_start_notice", "");
                            accStarted = false;
                            if (accTimerDisposable != null) {
                                accTimerDisposable.dispose();
                            }
                            Log.d(TAG, "STOP ACC");
                            NativeVpnHelper.launchAcceleratorExit(mContext);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "startCount/exception:" + throwable.toString());
                    }
                });
        // Added to disposables so onDestroy's clear also stops a timer that never reached 22:00.
        disposables.add(accTimerDisposable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on with its request code, whatever screen asked for it.
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil2.d(TAG, "onRequestPermissionsResult/requestCode: " + requestCode + " permissions "
                + GsonHolder.getGson().toJson(permissions) + " grantResults "
                + GsonHolder.getGson().toJson(grantResults));
        if (permissionHelper != null) {
            // Only the request code is passed on; the helper works out the outcome from that
            // alone.
            permissionHelper.onPermissionResult(requestCode);
        }
    }

    /**
     * 加载插件
     */
    private void loadPluginAsync() {
        // On the io pool, the dynamic jar is loaded before startPluginUpdate. The update check
        // therefore runs after the jar load returns.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d(TAG, "checkApkGamePlugin: mContext = " + mContext);
                if (mContext != null) {
                    InitialData.getInstance(mContext).loadDynamicJar("plugin", "com.galtenor.packageplugin.PackagePluginCallbackImpl");
                    startPluginUpdate();
                }
            }
        });
    }

    /**
     * Starts the plugin update service only when a plugin path is stored, the file at that path
     * exists, and the device is not x86.
     */
    public void startPluginUpdate() {
        if (null != mContext) {
            SharedPreferences sp = mContext.getSharedPreferences("feature_all", 0);
            String path = sp.getString("current_plugin_path", null);
            String cpuABI = Build.CPU_ABI;
            String cpuABI2 = VersionManager.getSystemProperty("ro.product.cpu.abi");
            boolean isX86 = false;
            // Either source can mark x86. For example, an ABI string "x86_64" contains "x86" and
            // disables the update, while "arm64-v8a" does not.
            if ((null != cpuABI && cpuABI.contains("x86")) || (null != cpuABI2 && cpuABI2.contains("x86"))) {
                isX86 = true;
            }
            if (null != path && new File(path).exists() && !isX86) {
                try {
                    Intent updateService = new Intent("com.galtenor.kxqp.action.update.flow.plugin");
                    // The component is set by class name inside this package, so the start reaches
                    // that service only. A failure to start is logged and ignored.
                    updateService.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    mContext.startService(updateService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any exception thrown while saving state is swallowed, and the state bundle is left as
        // far as the base class got.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
        Log.d(TAG, String.format("MainActivity/onSaveInstanceState:thread(%s)", Thread.currentThread().getName()));
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }

    @Override
    public void singleClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back. Only when it returns false, or when no
        // fragment exists yet, does the default back action run.
        if (containerFragment != null) {
            if (!containerFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the same test flag as the registration in onCreate.
        if (AbTestConfig.isHomeKeyAdEnabled()) {
            HomeKeyEventReceiver.onStop();
        }
        if (splashShowing) {
            // Once the splash activity hides this one, splashShowing is cleared 1200 ms later.
            // Later runWhenIdle calls then drop their work instead of posting it.
            runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    if (splashShowing && !isFinishing()) {//稍后执行，
                        splashShowing = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The exit event is built before super.onDestroy, while the activity is still intact.
        StatisticsBuilder.getInstance().builder().setDescription("退出主界面")
                .setPriKey1(148000)
                .setPriKey2(22)
                .setIntKey0().build(this);
        super.onDestroy();
        if (mPresenter != null) {
            ((MainPresenter) mPresenter).refresh();
        }
        splashShowing = false;
        if (AbTestConfig.isHomeKeyAdEnabled()) {
            HomeKeyEventReceiver.unRegisterReceive(this);
        }
        Log.d(TAG, String.format("MainActivity/onDestroy:thread(%s)", Thread.currentThread().getName()));
        // The two local receivers and the net service are always torn down here, even when
        // registerReceivers never ran.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nodeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noticeReceiver);
        if (netWatchConnection != null) {
            netWatchConnection.unbindNetService();
        }
        // registerReceivers runs only from initAfterSplash, which can be skipped.
        // unregisterReceiver throws for a receiver that was never registered, so the call is
        // wrapped.
        try {
            unregisterReceiver(packageChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        accStarted = false;
        if (initObserver != null) {
            initObserver.cancelWork();
        }
        if (disposables != null) {
            disposables.clear();
        }
        if (shadowHelper != null) {
            shadowHelper.unregister();
        }
        // These static flags outlive the activity, so they are reset here for the next instance.
        GooglePlayInterceptor.subscribedFromType2 = false;
        GooglePlayInterceptor.subscribedFromType3 = false;

        // Both guide-popup flags are cleared on each exit, so a new main screen starts with them
        // false.
        SharedPrefsHelper.open(mContext,"global_config").putBoolean2("sp_key_new_guider_pop_speed_up", false);
        SharedPrefsHelper.open(mContext,"global_config").putBoolean2("sp_key_new_guider_pop_buy_google_account", false);
        try {
            unregisterReceiver(gameOpenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each disposal below matches a subscription or start made while this instance was alive.
        DailyTaskChecker.getInstance(getApplication()).stop();
        if (accountEventDisposable != null) {
            accountEventDisposable.dispose();
        }
        if (adModule != null) {
            adModule.mainUiDestory();
        }
    }

    /**
     * Created lazily by nodeReceiver the first time a game comes to the foreground, and then
     * reused for later packages.
     */
    NetWatchConnection netWatchConnection;

    /**
     * Binds ReportNetDataService and tells it which package to measure. serviceBound is set only
     * after the service connects; the bind, switch and node calls all check it or netService
     * first, and each body catches and logs any exception.
     */
    private static class NetWatchConnection implements ServiceConnection {

        ReportNetDataService netService;
        private boolean serviceBound = false;
        //当前监听的包名
        String watchedPackage;
        Context context;

        public NetWatchConnection(Context ctx, String pkg) {
            this.context = ctx;
            this.watchedPackage = pkg;
        }

        /**
         * 切换监听的包名
         *
         * @param pkg
         */
        public void switchWatchedPackage(String pkg) {
            // A new package either starts watching on the live service or triggers a bind. The
            // watch then begins in onServiceConnected. Asking for the same package again only
            // logs.
            try {
                if (!watchedPackage.equals(pkg)) {
                    this.watchedPackage = pkg;
                    //更换包名，已绑定则直接监听新包名，否则先绑定服务
                    if (serviceBound) {
                        watchPackage();
                    } else {
                        bindNetService();
                    }
                } else {
                    //当前包名已在监听
                    Log.d(TAG, "net watch services,pkg is under watching,pkg=【" + pkg + "】");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                if (iBinder != null) {
                    serviceBound = true;
                    netService = ((ReportNetDataService.LocalBinder) iBinder).getService();
                    watchPackage();
                } else {
                    LogUtil2.i(TAG, "error,bind net watch services failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                // On a lost connection, runReport is asked for once more and the reference is
                // dropped, so updateNode and watchPackage become no-ops until the next connect.
                serviceBound = false;
                if (netService != null) {
                    netService.runReport();
                    netService = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 绑定上报网络流量服务
         */
        public void bindNetService() {
            try {
                // Skips a second bind once connected. The return value of bindService is only
                // logged.
                if (serviceBound) {
                    Log.e(TAG, "bindServices()/net watch services already bind");
                    return;
                }
                Intent intent = new Intent(context, ReportNetDataService.class);
                if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    Log.e(TAG, "bindServices()bindServices,services is exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 解绑定上报网络流量服务
         */
        public void unbindNetService() {
            try {
                // The flag is cleared before unbindService, so a repeat call only logs instead of
                // unbinding twice.
                if (this.serviceBound) {
                    this.serviceBound = false;
                    context.unbindService(this);
                } else {
                    Log.e(TAG, "unBind()/net watch services not bind");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void updateNode(String pkg, String ip, String port) {
            try {
                // Does nothing until the service has connected.
                if (netService != null) {
                    netService.changeNode(pkg, ip, port);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 开始监听当前包名的上下行流量
         */
        private void watchPackage() {
            try {
                if (netService != null) {
                    String ip = "", port = "";
                    String last = SharedPrefsHelper.open(context, "last_app_bind_proxy").getString(watchedPackage, "");
                    String[] split = last.split(":");
                    if (split.length > 1 && !StringUtils.isEmpty(split[0])) {
                        ip = split[0];
                        port = split[1];
                    }
                    // Watching starts only when the package and ip are non-empty and the package
                    // is not in ProxyDelayService.excludedPackages or the one installer package
                    // named below. The stored download info under pkg + "_download" goes along
                    // with it.
                    LogUtil2.i(TAG, "bind net watch services,pkg = 【" + watchedPackage + "】,ip = 【" + ip + "】");
                    //包名/ip为空不上报, 排除列表中的包和谷歌安装器也不上报
                    if (!StringUtils.isEmpty(watchedPackage)
                            && !StringUtils.isEmpty(ip)
                            && !ProxyDelayService.excludedPackages.contains(watchedPackage)
                            && !"com.hotplaygames.gt".equals(watchedPackage)) {
                        String downloadInfo = SharedPrefsHelper.open(context, "last_app_bind_proxy").getString(watchedPackage + "_download", "");
                        netService.startWatching(watchedPackage, ip, port, downloadInfo);
                    }
                } else {
                    Log.e(TAG, "net watch services = null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // Install and removal broadcasts carry a "package:" data URI. Without
        // addDataScheme("package") the filter would match neither.
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(packageChangeReceiver, intentFilter);

        // The timer start and node actions are local broadcasts. They reach only receivers in this
        // process through LocalBroadcastManager.
        IntentFilter startFilter = new IntentFilter("action.start.checkAcc.time");
        IntentFilter nodeFilter = new IntentFilter();
        nodeFilter.addAction(getPackageName() + ".action.game.come.to.foreground");
        nodeFilter.addAction(getPackageName() + ".action.unbind.report.net.data.service");
        nodeFilter.addAction(getPackageName() + ".action.node.change");
        LocalBroadcastManager.getInstance(this).registerReceiver(noticeReceiver, startFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(nodeReceiver, nodeFilter);

        // From API level 33, a context-registered receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps "action_open_game" limited to this app's own senders, such
        // as the notification's PendingIntent.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(gameOpenReceiver, new IntentFilter("action_open_game"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gameOpenReceiver, new IntentFilter("action_open_game"));
        }

        // On each A/B sync-done event, the seven-day play window is seeded once. The stored 0
        // check keeps later syncs from moving it.
        accountEventDisposable = AbEventBus.getInstance().toObservable(DefaultABManager.AbSyncDoneEvent.class).subscribe(new Consumer<DefaultABManager.AbSyncDoneEvent>() {
            @Override
            public void accept(DefaultABManager.AbSyncDoneEvent o) throws Exception {
                onAbSyncDone(o);
            }

            public void onAbSyncDone(DefaultABManager.AbSyncDoneEvent o) throws Exception {
                if (SharedPrefsHelper.open(mContext,"sp_config").getLong("paly_game_7_day", 0L) == 0) {
                    // Same arithmetic as in initAfterSplash: 86,400,000 ms per day times 7L gives
                    // a long 604,800,000 ms.
                    long sevenDayTimeEnd = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7L);
                    SharedPrefsHelper.open(mContext,"sp_config").putLong3("paly_game_7_day", sevenDayTimeEnd);
                }
            }
        });
    }

    public int getFragmentIndex() {
        // Reads the current tab from MainTabNavigator rather than from any field here.
        return MainTabNavigator.getCurrentTabIndex();
    }

    /**
     * Whether the task page shows its tip dot: updates of the added apps are waiting.
     */
    public boolean shouldShowTip() {
        return !VersionManager.getInstance().getUpdateList().isEmpty();
    }

    public void forwardIntentToContainer(Intent intent) {
        // Dropped when the container fragment is not mounted yet.
        if (containerFragment != null) {
            containerFragment.jumpToTargetTab(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment may consume key events first, and only unhandled keys reach the default
        // handling.
        if (containerFragment != null && containerFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 收到开始计时广播后启动定时器
     */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("action.start.checkAcc.time", intent.getAction())) {
                String game = SharedPrefsHelper.open(mContext, "sp_config").getString("sp_key_key_start_notice", "");
                Log.d(TAG, "receive broadcast !startCount " + accStarted + " game is " + game);
                // The stored notice marks an acceleration session. The timer starts only when that
                // value is non-empty and no timer is already running, so repeated broadcasts never
                // stack timers.
                if (!StringUtils.isEmpty(game) && !accStarted) {
                    startAccTimer();
                    accStarted = true;
                }
            }
        }
    };


    /**
     * 上报网络数据
     */
    private BroadcastReceiver nodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions carry the running package name as a prefix, matching the filter
            // built in registerReceivers.
            String action = getPackageName() + ".action.game.come.to.foreground";
            String nodeStatus = getPackageName() + ".action.node.change";
            String unbindAction = getPackageName() + ".action.unbind.report.net.data.service";

            String intentAction = intent.getAction();
            if (action.equals(intentAction)) {
                //游戏从后台调回到前台
                String pkg = intent.getStringExtra("pkg");
                if (!StringUtils.isEmpty(pkg)) {
                    // The foreground switch is reported only for packages that cannot enter
                    // picture-in-picture mode, with the game's package added when the repository
                    // knows it.
                    if (!PipModeHelper.canEnterPipMode(getContext(), pkg)) {
                        BiEventSwitchFrontAndBack biEventSwitchFrontAndBack = new BiEventSwitchFrontAndBack();
                        biEventSwitchFrontAndBack.open_type = "完整包";
                        biEventSwitchFrontAndBack.game_packagename = pkg;
                        GaltenorAppInfo gameInfo = AppRepository.getInstance(mContext).getAppByPackage(pkg);
                        if (gameInfo != null) {
                            biEventSwitchFrontAndBack.set__items("game", gameInfo.appPackageName);
                        }
                        biEventSwitchFrontAndBack.switch_result = "前台(游戏)";
                        biEventSwitchFrontAndBack.is_small_window_exist = "不存在";
                        BiUploadHelper.getInstance().reportSwitchFrontAndBack(biEventSwitchFrontAndBack);
                    }
                }

                // When the user turned acceleration off, nothing is watched. The report above has
                // already been sent by then.
                boolean disconnect = SharedPrefsHelper.open(mContext, "sp_total_info").getBoolean("sp_disconnectioin", false);
                if (disconnect) {
                    Log.d(TAG, "MainActivity/onReceive: ACTION_GAME_COME_TO_FOREGROUND,user chose not accelerate");
                    return;
                }
                // The first foreground game creates the connection. Later ones switch its package,
                // and bindNetService then returns early if already bound.
                if (netWatchConnection == null) {
                    netWatchConnection = new NetWatchConnection(MainActivity.this, pkg);
                } else {
                    netWatchConnection.switchWatchedPackage(pkg);
                }
                netWatchConnection.bindNetService();
            } else if (nodeStatus.equals(intentAction)) {
                String pkg = intent.getStringExtra("pkg");
                String ip = intent.getStringExtra("ip");
                String port = intent.getStringExtra("port");
                // Node changes and unbind requests are ignored until a foreground game has created
                // the connection.
                if (netWatchConnection != null) {
                    netWatchConnection.updateNode(pkg, ip, port);
                }
            } else if (unbindAction.equals(intentAction)) {
                if (netWatchConnection != null) {
                    netWatchConnection.unbindNetService();
                }
            }
        }
    };

    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Shadows the static packageName field. Only this local is set here.
            String packageName = null;
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                //包的安装
                String dataString = intent.getDataString();
                LogUtil2.d(TAG, String.format("MainActivity/onReceive:thread(%s) ACTION_PACKAGE_ADD dataString(%s)", Thread.currentThread().getName(), dataString));
                if (dataString != null) {
                    // getDataString returns "package:com.example.game". The substring after the
                    // first ':' gives "com.example.game", the name passed to each handler.
                    GSUtil.uploadMarketApp(getApplicationContext(),
                            dataString.substring(dataString.indexOf(":") + 1));
                    GSUtil.startInstallLocalActivity(getApplicationContext(),
                            dataString.substring(dataString.indexOf(":") + 1));

                    AssistantAppManager.getInstance(mContext).onPackageAdded(dataString.substring(dataString.indexOf(":") + 1));
                    packageName = dataString.substring(dataString.indexOf(":") + 1);
                    if (!TextUtils.isEmpty(packageName)) {
                        // Only the first matching branch runs: the installer package, the process
                        // package for the current architecture, the network package, or a game
                        // that needs special handling. The banner report after it runs for every
                        // non-empty name.
                        if (packageName.equals("com.hotplaygames.gt")) {
                            //上报gt安装完成
                            StatisticsManager2.getInstance().reportEvent(context, 89000, "GT安装");
                        } else if (packageName.equals(ArchCompatManager.getInstance(context).getProcessPackageName())) {
                            BiManager.checkAndSetAbi(mContext);
                            String start_flag = GSUtil.getStartGameFlag(context, 1);
                            if (!StringUtils.isEmpty(start_flag)) {
                                StatisticsManager2.getInstance().reportStartFlag(context, 1, start_flag);
                            }
                        } else if (packageName.equals("com.open.netacc")) {
                            String start_flag = GSUtil.getStartGameFlag(context, 2);
                            if (!StringUtils.isEmpty(start_flag)) {
                                StatisticsManager2.getInstance().reportStartFlag(context, 2, start_flag);
                            }
                        } else if (GameTypeHelper.getInstance().needsSpecialHandling(packageName, context)) {
                            GSUtil.reportInstalledApp(context, packageName);
                        }
                        GSUtil.reportBannerDownload(context, packageName);
                    }
                }
                // Placed outside the null check, so it runs for every install broadcast.
                NativeAppRepository.getInstance(mContext).onNativeAppAdded2(dataString.substring(dataString.indexOf(":") + 1));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String dataString = intent.getDataString();
                LogUtil2.d(TAG, String.format("MainActivity/onReceive:thread(%s) ACTION_PACKAGE_REMOVED dataString(%s)", Thread.currentThread().getName(), dataString));
                if (dataString != null) {
                    // On removal, the assistant list, the native app store and the imported
                    // package list are each told the same stripped name.
                    AssistantAppManager.getInstance(mContext).onPackageRemoved(dataString.substring(dataString.indexOf(":") + 1));
                    NativeAppRepository.getInstance(mContext).onNativeAppRemoved2(dataString.substring(dataString.indexOf(":") + 1));
                    GSUtil.removeImportedWxPkg(mContext, dataString.substring(dataString.indexOf(":") + 1));
                }
            }
        }

    };

    private void sendOperateGameBroadcast(Intent intent) {
        if (intent != null) {
            // Only intents from the xapk installer or flagged to open a game, and carrying a
            // package name, produce the broadcast. "act" is always 1 here, and forceStart is
            // passed through unchanged.
            boolean fromXapkInstaller = intent.getBooleanExtra("from_xapk_installer", false);
            boolean action = intent.getBooleanExtra("action_open_game", false);
            boolean forceStart = intent.getBooleanExtra("forceStart", false);
            if (fromXapkInstaller || action) {
                String pkg = intent.getStringExtra("key_package_name");
                if (!TextUtils.isEmpty(pkg)) {
                    Intent it = new Intent(getPackageName() + ".operate_tourist_game");
                    it.putExtra("act", 1);
                    it.putExtra("forceStart", forceStart);
                    it.putExtra("pkg", pkg);
                    sendBroadcast(it);
                }
            }
        }
    }

    @Override
    public BasePresenter initPresenter() {
        // MainPresenter gets this activity both as its LoadCallback and as its context. onDestroy
        // casts mPresenter back to MainPresenter to refresh it.
        MainPresenter presenter = new MainPresenter(this);
        presenter.setContext(this);
        return presenter;
    }

    /**
     * The store check allows its update bubble: the store tab shows its tip.
     */
    @Override
    public void onComplete() {
        MyTabLayout tabLayout = findViewById(R.id.main_tab_layout);
        // The tab layout may be absent if the fragment has not been mounted, in which case the tip
        // is skipped.
        if (tabLayout != null) {
            tabLayout.showTip(MainTabNavigator.getStoreTabIndex());
        }
    }

    /**
     * The friends-pay popup message.
     */
    @Override
    public void onError(String message) {
        // A plain confirm dialog with no title or listener, showing the message as given.
        DialogUtil.showConfirmDialog(this, null, message, null);
    }

    @Override
    public void onResult2(boolean loading) {
        // true shows the shared loading dialog and false hides it, so calls are expected to come
        // in pairs.
        if (loading) {
            showLoading(getString(R.string.loading));
        } else {
            hideLoading();
        }
    }

    public ContainerFragment getContainerFragment() {
        return containerFragment;
    }

    /**
     * Opens the file in any app that takes a VIEW intent for its MIME type. NEW_TASK is added
     * because the given context need not be an activity. When nothing resolves, it throws
     * UnsupportedOperationException, which gameOpenReceiver catches.
     */
    private void openFileWithApp(Context app, String filePath, String fileURI) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("ext_for_launch", true);
        intent.putExtra("ext_launch_env", "com.hotplaygames.gt");
        intent.putExtra("ext_source_from", "com.hotplaygames.gt");

        String type = "";
        // The extension is the text after the last dot. For "game.apk", ".apk" is matched ignoring
        // case against column 0 of each MIME_TABLE row, and the first match's column 1 becomes the
        // type. With no match the type stays "".
        String[] fileInfos = filePath.split("\\.");
        for (int i = 0; i < itemCount.MIME_TABLE.length; i++) {
            if (fileInfos.length > 0) {
                if (("." + fileInfos[fileInfos.length - 1]).equalsIgnoreCase(itemCount.MIME_TABLE[i][0])) {
                    type = itemCount.MIME_TABLE[i][1];
                    break;
                }
            } else {
                if (filePath.contains(itemCount.MIME_TABLE[i][0])) {
                    type = itemCount.MIME_TABLE[i][1];
                    break;
                }
            }
        }

        intent.setDataAndType(Uri.parse(fileURI), type);

        // Resolving first, with MATCH_DEFAULT_ONLY, matches the CATEGORY_DEFAULT added above, so
        // startActivity is reached only when a handler exists.
        ResolveInfo resolveInfo = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            throw new UnsupportedOperationException("No recognizable application found");
        } else {
            app.startActivity(intent);
        }
    }

    private final BroadcastReceiver gameOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String dataStr = intent.getStringExtra("data");
            Log.d(TAG, "onReceive: data::" + dataStr);
            try {
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                // The payload is JSON text under "data". Parse errors and any failure below are
                // caught and logged.
                JSONObject dataObject = new JSONObject(dataStr);
                Log.d(TAG, "onReceive: dataObject:" + dataObject);
                String filePath = dataObject.optString("filePath");
                String fileURI = dataObject.optString("fileURI");
                Intent openIntent = new Intent("action_open_game");
                boolean isFromGT = dataObject.optBoolean("isFromGT");
                // A payload flagged isFromGT becomes a notification instead of an open. The flag
                // is removed before re-wrapping, so when the notification's broadcast comes back
                // to this receiver it takes the else branch and opens the file.
                if (isFromGT) {
                    dataObject.remove("isFromGT");
                    openIntent.putExtra("data", dataObject.toString());
                    // optInt gives 0 when hashCode is missing. The same number is both the
                    // PendingIntent request code and the notification id, so a repeat for one file
                    // replaces its earlier notification and, with FLAG_UPDATE_CURRENT, its extras.
                    int hashCode = dataObject.optInt("hashCode");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hashCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String title = dataObject.optString("name") + " " + getString(R.string.complete_update);
                    NotificationHelper.createNotification(mContext, "gamestoday_icon", title, "Click to install", pendingIntent, 3, hashCode, true, true);
                } else {
                    openFileWithApp(mContext, filePath, fileURI);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}

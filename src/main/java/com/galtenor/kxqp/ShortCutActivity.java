/*
 * Launches a game from a shortcut: it resolves the package from the "gamelib" extra, may gate it
 * behind an anti-addiction real-name check, then runs a chain of checks before handing the game to
 * PlatSdk. The path runs onCreate, initView, checkOnResume (privacy consent, region overlay,
 * self-update, account status), continueResumeLogic (VIP and APK path), checkFixAndStart on a
 * serial thread, runLaunchChecks (environment, assistant app, download state, legal, APK and OBB
 * updates), confirmStartApp, startAppGame (language patch, proxy, animation) and launchGame.
 * Worker-thread steps return through ThreadPool.mainThread or the main-looper handler, whose
 * message codes carry proxy results, deferred starts and finish requests. Failing checks end in
 * dialogs or toasts, several of which finish the activity.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.android.app.util.log.AppLogger;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AntiAddictionInfo;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.InstallResultcallBack;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.SwitchProxyInfo;
import com.galtenor.kxqp.gs.dialog.LegalAlertDialog;
import com.galtenor.kxqp.gs.dialog.LoadingAnimHelper;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.StartAnimationWindow;
import com.galtenor.kxqp.gs.dialog.TipsDialog;
import com.galtenor.kxqp.gs.dialog.UpdateProgressDialog;
import com.galtenor.kxqp.gs.dialog.UpgradeDialog;
import com.galtenor.kxqp.gs.dialog.WarnDialogHelper;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeRepository;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeViewModel;
import com.galtenor.kxqp.gs.gamelanguage.LanguageExchangeManager;
import com.galtenor.kxqp.gs.gamelanguage.ResponseRemoteAppLanguageInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.function.AntiAddictionFunction;
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer;
import com.galtenor.kxqp.gs.launch.function.LanguageChangeFunction;
import com.galtenor.kxqp.gs.launch.function.SpecificProxyFunction;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.main.InitObserver;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.PLTObserver;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.gs.intercept2.Interceptor2;
import com.galtenor.kxqp.gs.intercept2.RealChain;
import com.galtenor.kxqp.gs.intercept2.SpecificProxyInterceptor;
import com.galtenor.kxqp.gs.receiver.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DecryptUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginPermissionManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.info.ObbInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.yalp.obb.ObbIntentHelper;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.data.ActivityStack;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.gameservice.PlatService;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.RippleView;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortCutActivity extends BaseActivity {
    private static final String TAG = "ShortCutActivity";
    /**
     * gameId, gameLib and user are static, so a second instance overwrites what the first one
     * read. onCreate and onNewIntent set gameLib; initView and onNewIntent set gameId and user
     * from the intent extras.
     */
    private static String gameId;
    private static String gameLib;
    /**
     * Passed as the user argument to makeAppCache in installInBackground; a missing "user" extra
     * makes it 0.
     */
    private static int user;
    public final boolean enabled = true;
    /**
     * The container the start animations draw into and that message 8 clears. It is only assigned
     * once initView has set the layout, so startGameAnimation must not run before initView.
     */
    FrameLayout frameLayout;
    /**
     * Set from the bound service's binder by serviceConnection and cleared again when that service
     * disconnects.
     */
    public static PlatService.GaltenorPlatHelper platHelper;
    /**
     * The account-status dialog from checkLoginStatus, kept so that a repeated check can dismiss
     * the old dialog before building a new one.
     */
    private Dialog dialog;
    /**
     * Registered in initView and unregistered in onDestroy only when non-null, which covers the
     * anti-addiction path where initView may never have run.
     */
    private ShortCutReceiver receiver;
    /**
     * Created once in showDownloadProgress and registered both with the context and with
     * LocalBroadcastManager. receiverRegistered guards both registrations, and onDestroy undoes
     * both.
     */
    private ApkDownloadCompleteReceiver downloadReceiver;
    /**
     * Only created when onCreate requests the anti-addiction answer, so it stays null otherwise;
     * the verify callbacks and onDestroy test for that.
     */
    private ShortCutViewModel viewModel;
    private LanguageChangeViewModel languageViewModel;
    /**
     * Put into the Request2 that startAppGame runs through LanguageChangeFunction.
     */
    private LaunchViewModel launchViewModel;
    /**
     * Built once in initView; runLaunchChecks asks it to show an assistant update, and onDestroy
     * releases it.
     */
    private UpdateAssistanceHelper helper;
    private RippleView rippleView;
    /**
     * The app being launched, found by package in onCreate and replaced by onNewIntent when the
     * new package is known. Steps after onCreate read it without a null check, relying on onCreate
     * having finished the activity when the lookup failed.
     */
    private GaltenorAppInfo appInfo;
    /**
     * Set to this activity in onCreate; getContext returns it, and the anonymous callbacks use it
     * for dialogs and preferences.
     */
    private Context context;
    /**
     * Assigned in initView and used by hasNewVersion and fetchVersionInfo, so both must run after
     * initView.
     */
    private Context applicationContext;
    ImageView imageView;
    /**
     * True while a language patch is downloading for an automatic switch. startAppGame sets it;
     * the Rx callbacks, ShortCutReceiver and languageObserver clear it and then start the game,
     * and the worker in startAppGame starts the game directly only when it is still false.
     */
    private boolean autoSetLanguage = false;
    /**
     * Cloud OBB records keyed by package, saved by isObbUpdateNeeded when the package is listed
     * and later handed to ObbIntentHelper by showObbUpdateDialog. Being static, it outlives this
     * instance.
     */
    private static Map<String, JSONObject> obbUpdateData;
    // 防沉迷检查进行中时，onResume不做后续检查
    private boolean needToCheckApp = false;
    /**
     * Guards downloadReceiver so showDownloadProgress registers it once and onDestroy unregisters
     * it only when it was registered.
     */
    private boolean receiverRegistered = false;
    // The unavailable-system window, added at most once and removed in onDestroy.
    private View overlayView;

    /**
     * Receives the anti-addiction answer requested in onCreate and decides whether the launch flow
     * may continue. result 3 or an already-verified user continues at once; results 0 or 2 outside
     * the real-name window show a verify dialog with no close callback; result 1, or any
     * unverified result inside the window, shows the dialog whose close callback starts the game
     * without acceleration. Example: result 0, not verified, isInTime true fails the second branch
     * and takes the third with htmlStyle true.
     */
    private final Observer<AntiAddictionInfo> antiAddictionObserver = new Observer<AntiAddictionInfo>() {
        @Override
        public void onChanged(AntiAddictionInfo antiAddictionInfo) {
            // Opened up front so the success callbacks below can store USER_REAL_NAME_VERIFY
            // without reopening the store.
            SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            UserInfoHelper instance = UserInfoHelper.getInstance();
            Log.d(TAG, "onChanged: antiAddictionInfo::" + antiAddictionInfo);
            // context is this activity, so the cast holds; a finishing activity drops the answer
            // so no dialog is built on a closing window.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
                // Evaluated once per answer; the third branch and its close callback both read
                // this captured value.
                boolean isInTime = GSUtil.isAccelerateNeedRealName(context);
                // result 3 continues whatever the verified flag says; acceleration is allowed only
                // when the user is verified.
                if (antiAddictionInfo.result == 3) {
                    if (antiAddictionInfo.isVerified) {
                        // 放行
                        AntiAddictionFunction.allowAccelerate(context, appInfo.appPackageName);
                    }
                    // initView must precede checkOnResume because it sets applicationContext,
                    // helper, frameLayout and the receiver that the later steps use; onCreate
                    // deferred both calls to this observer.
                    initView();
                    checkOnResume();
                } else if ((antiAddictionInfo.result == 0 || antiAddictionInfo.result == 2)
                        && !antiAddictionInfo.isVerified
                        && !isInTime) {
                    // The show overload used here takes no close Runnable, unlike the one in the
                    // next branch, so this path continues through a successful submit.
                    showVerifyDialog(context, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                        @Override
                        public void onSubmit(String trueName, String card, ShowLuckyDrawBean luckyDrawBean) {
                            if (viewModel != null) {
                                // The Runnable is the success path: it clears the not-accelerated
                                // flag, allows acceleration, reports the analytics events and
                                // stores the verified state before continuing the flow.
                                viewModel.verifyRealName(ShortCutActivity.this, trueName, card, new Runnable() {
                                    @Override
                                    public void run() {
                                        RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                        // Resetting sp_key_start_game_but_not_accelerate undoes
                                        // the flag that the close callback of the other dialog
                                        // sets.
                                        SharedPrefsHelper.open(context, "sp_config")
                                                .putBoolean("sp_key_start_game_but_not_accelerate", false);
                                        // 放行
                                        AntiAddictionFunction.allowAccelerate(context, appInfo.appPackageName);
                                        String str = context.getString(R.string.real_name_verify_success);
                                        ToastUtil.show(context, str);
                                        BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                                        biSendContentEvent.current_page = "快捷方式";
                                        biSendContentEvent.content_type = "实名认证";
                                        BiUploadHelper.getInstance().upload(biSendContentEvent);
                                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                        biEventDialogShow.current_page = "快捷方式";
                                        biEventDialogShow.dialog_type = "toast";
                                        biEventDialogShow.toast_name = str;
                                        BiUploadHelper.getInstance().upload(biEventDialogShow);
                                        instance.putInt(sp, "USER_REAL_NAME_VERIFY", 1);
                                        RealNameAuthenticationDialogUtil.getInstance();
                                        RealNameAuthenticationDialogUtil.clearVerifyCache(context);
                                        // 分享实名认证弹窗
                                        RealNameAuthenticationDialogUtil.getInstance().showShareDialog(context);
                                        // finishFlow continues the launch at once, or, when a
                                        // lucky draw is offered, only after that dialog is
                                        // cancelled.
                                        if (luckyDrawBean == null || !luckyDrawBean.isShow()) {
                                            finishFlow();
                                            return;
                                        }
                                        DialogUtil.showLuckyDraw(context, getSupportFragmentManager(), luckyDrawBean.getMiniProgramConfig(), biSendContentEvent.current_page, appInfo.appPackageName, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finishFlow();
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        // Shared continuation for both outcomes of the lucky-draw step; it runs
                        // initView before checkOnResume, as the result 3 branch does.
                        public void finishFlow() {
                            initView();
                            checkOnResume();
                        }

                        // Required by the listener type (it carries @Override); the flow here is
                        // driven by onSubmit alone.
                        @Override
                        public void run() {
                        }
                    }, appInfo);
                } else if ((antiAddictionInfo.result == 1 || isInTime)
                        && !antiAddictionInfo.isVerified) {
                    // Inside the real-name window this branch is taken for any unverified result
                    // except 3, since the earlier branch needs !isInTime. The close Runnable lets
                    // the user start without acceleration: it marks
                    // sp_key_start_game_but_not_accelerate, forbids acceleration for the package
                    // and continues the flow.
                    showVerifyDialogWithCallback(context, new Runnable() {
                        @Override
                        public void run() {
                            // The toast explaining the missing acceleration is only shown inside
                            // the real-name window.
                            if (isInTime) {
                                String str_start_without_acc = context.getString(R.string.no_acceleration_without_real_name);
                                ToastUtil.show(context, str_start_without_acc);
                            }
                            SharedPrefsHelper.open(context, "sp_config").putBoolean("sp_key_start_game_but_not_accelerate", true);
                            AntiAddictionFunction.forbidAccelerate(context, appInfo.appPackageName);
                            initView();
                            checkOnResume();
                        }
                    }, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                        @Override
                        public void onSubmit(String trueName, String card, ShowLuckyDrawBean luckyDrawBean) {
                            if (viewModel != null) {
                                viewModel.verifyRealName(ShortCutActivity.this, trueName, card, new Runnable() {
                                    @Override
                                    public void run() {
                                        RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                        SharedPrefsHelper.open(context, "sp_config")
                                                .putBoolean("sp_key_start_game_but_not_accelerate", false);
                                        String str = context.getString(R.string.real_name_verify_success);
                                        ToastUtil.show(context, str);
                                        BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                                        biSendContentEvent.current_page = "快捷方式";
                                        biSendContentEvent.content_type = "实名认证";
                                        // This success path also tags the analytics event with the
                                        // package and game id, which the other branch does not do.
                                        if (appInfo != null) {
                                            biSendContentEvent.game_packagename = appInfo.appPackageName;
                                            biSendContentEvent.set__items("game", appInfo.datafinder_game_id);
                                        }
                                        BiUploadHelper.getInstance().upload(biSendContentEvent);
                                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                        biEventDialogShow.current_page = "快捷方式";
                                        biEventDialogShow.dialog_type = "toast";
                                        biEventDialogShow.toast_name = str;
                                        BiUploadHelper.getInstance().upload(biEventDialogShow);
                                        // 认证通过标记放行
                                        AntiAddictionFunction.allowAccelerate(context, appInfo.appPackageName);
                                        instance.putInt(sp, "USER_REAL_NAME_VERIFY", 1);
                                        // 分享实名认证弹窗
                                        RealNameAuthenticationDialogUtil.getInstance().showShareDialog(context);
                                        if (luckyDrawBean == null || !luckyDrawBean.isShow()) {
                                            finishFlow();
                                            return;
                                        }
                                        DialogUtil.showLuckyDraw(context, getSupportFragmentManager(), luckyDrawBean.getMiniProgramConfig(), biSendContentEvent.current_page, appInfo.appPackageName, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finishFlow();
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        public void finishFlow() {
                            initView();
                            checkOnResume();
                        }

                        @Override
                        public void run() {
                        }
                    }, appInfo, isInTime);
                } else {
                    // Reached when the user is verified, or when the result lies outside 0 to 3
                    // and the window is closed; acceleration is allowed only for the verified
                    // case.
                    if (antiAddictionInfo.isVerified) {
                        AntiAddictionFunction.allowAccelerate(context, appInfo.appPackageName);
                    }
                    initView();
                    checkOnResume();
                }
            }

        }
    };

    @Override
    public void singleClick(View view) {
    }

    /**
     * Registered by initView for three actions. The resume actions hide the start animations
     * through message 8 and close the activity; the tourist-game action only matters while a
     * language patch is downloading, and then starts the game without waiting for the patch.
     */
    class ShortCutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.mibelor.gspace.run_app_resume") || TextUtils.equals(action, "12")) {
                Message message = handler.obtainMessage(8);
                handler.sendMessage(message);
                // Message 8 is queued before finish, so the animations in frameLayout are
                // dismissed as the activity closes.
                finish();
            } else if (TextUtils.equals(action, context.getPackageName() + ".operate_tourist_game")) {
                if (autoSetLanguage) {
                    // 正在后台自动设置语言包时，取消标识并立即启动游戏
                    autoSetLanguage = false;
                    if (appInfo != null) {
                        // The receiver's context parameter shadows the field, so the activity
                        // context is fetched explicitly for the preference lookups.
                        Context activityContext = ShortCutActivity.this.context;
                        boolean userCancelAutoSet = SharedPrefsHelper.open(activityContext, "sp_total_info").getBoolean("sp_key_pkg_language_cancel_auto_set_" + appInfo.getAppPackageName(), false);
                        // The cancel marker is a one-shot flag: it is removed once seen, before
                        // the game starts.
                        if (userCancelAutoSet) {
                            SharedPrefsHelper.open(activityContext, "sp_total_info").remove("sp_key_pkg_language_cancel_auto_set_" + appInfo.getAppPackageName());
                        }
                        // Animation 1 and affinity 0, with checkLanguage false so the language
                        // step is not repeated.
                        startAppGame(appInfo, 1, 0, false);
                    }
                }
            }
        }
    }

    /**
     * Runs the warning and ban check and, when not banned, starts the game with account affinity
     * 0. launchGame repeats the same check before the actual start. A banned result simply stops
     * here without finishing the activity.
     */
    private void confirmStartApp(final GaltenorAppInfo info, final int animtion) {
        WarnDialogHelper.checkWarnInfo(getContext(), new WarnDialogHelper.BanCallback() {
            @Override
            public void onBanChecked(boolean isBan) {
                if (!isBan) {
                    startGameWithAffinity(info, animtion, 0);
                }
            }

        });
    }

    private Context getContext() {
        return context;
    }

    /**
     * Passes checkLanguage true, so each start through here goes through the language-patch step
     * first.
     */
    private void startGameWithAffinity(GaltenorAppInfo info, int animtion, int accountAffinity) {
        startAppGame(info, animtion, accountAffinity, true);
    }

    /**
     * Works in two passes. With checkLanguage true it may download and apply a language patch on
     * an IO thread and then calls itself again with checkLanguage false; the second pass records
     * the click, prepares the proxy, plays the start animation and calls launchGame. animtion 1
     * shows the animation, and accountAffinity is passed through to launchGame.
     */
    private void startAppGame(final GaltenorAppInfo info, final int animtion, final int accountAffinity, boolean checkLanguage) {
        LogUtil2.d(TAG, "NEW_GAME_ACC startAppGame whenSpeedStartAppActionGpOrPG: pkg:" + info.getAppPackageName() + ", checkLanguage = " + checkLanguage + ", animtion = " + animtion + ", accountAffinity = " + accountAffinity);

        if (checkLanguage) {
            // 游戏是否支持多语言
            AppRepository appRepository = AppRepository.getInstance(context);
            final AppExtraBean appExtraBean = appRepository.getAppExtra(info.getAppPackageName());
            // A missing extra record counts as type 0, which skips the language step entirely.
            final int languageType = appExtraBean != null ? appExtraBean.getSupportChangeLanguage() : 0;
            // Type 1 only queries when a patch is already present; type 2 also fetches one while
            // sp_key_pkg_language_has_auto_set_ is not set for the package.
            if (languageType > 0) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasSetLanguageAuto = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_pkg_language_has_auto_set_" + info.getAppPackageName(), false);
                        HashMap<String, String> languageMap = AppLifecycleProxy.getInstance().getLanguageMap(0, info.getAppPackageName());
                        // An old-style patch counts as installed when its language map has any
                        // entry.
                        final boolean hasSetLanguage = languageMap != null && languageMap.size() > 0;
                        // 没有设置过才自动下载语言补丁包
                        boolean needDownloadLanguageData = languageType == 2 ? !hasSetLanguageAuto : false;
                        // needDownloadLanguageData is true only for type 2 without the auto-set
                        // marker. Example: type 2, no marker gives true and the query runs even
                        // with no patch; type 1 always gives false, so it proceeds only when
                        // hasLanguagePkg is true.
                        boolean hasLanguagePkg = hasSetLanguage;
                        if (!hasLanguagePkg) {
                            // 没有安装旧的补丁包时，查询数据库检查新语言补丁包是否已安装
                            LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(context).getLanguagePackageInfo(info.getAppPackageName());
                            // languageType 1 in the database record marks a new-style patch as
                            // installed.
                            hasLanguagePkg = languagePackageInfo != null && languagePackageInfo.languageType == 1;
                        }
                        if (needDownloadLanguageData || hasLanguagePkg) {
                            // 查询语言补丁包
                            ResponseData responseData = LanguageChangeRepository.getInstance(context.getApplicationContext()).getLanguageInfo(false, info.getAppPackageName(), !needDownloadLanguageData);
                            // Only a response with code 1 and data continues; anything else leaves
                            // autoSetLanguage false, so the block at the end starts the game
                            // without a patch.
                            if (responseData != null && responseData.data != null && responseData.code == 1) {
                                // A pending user cancel marker is dropped once a usable answer
                                // arrives.
                                boolean cancelAuto = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_pkg_language_cancel_auto_set_" + info.getAppPackageName(), false);
                                if (cancelAuto) {
                                    SharedPrefsHelper.open(context, "sp_total_info").remove("sp_key_pkg_language_cancel_auto_set_" + info.getAppPackageName());
                                }
                                ResponseRemoteAppLanguageInfo responseRemoteAppLanguageInfo = (ResponseRemoteAppLanguageInfo) responseData.data;
                                // size and versionCode must both be positive for a download to
                                // start; otherwise the game starts directly below.
                                if (responseRemoteAppLanguageInfo != null && responseRemoteAppLanguageInfo.size > 0 && responseRemoteAppLanguageInfo.versionCode > 0) {
                                    // Set before the download begins so that languageObserver,
                                    // ShortCutReceiver or the Rx callbacks, whichever runs, see
                                    // the switch in progress, and the final check in this Runnable
                                    // skips its direct start.
                                    autoSetLanguage = true;
                                    LanguageExchangeManager.getInstance(context.getApplicationContext()).downloadLanguage((ResponseRemoteAppLanguageInfo) responseData.data);
                                    // Wraps the app, its extra data and launchViewModel in a
                                    // Request2 and runs it through LanguageChangeFunction; the
                                    // always-true takeWhile lets every request through. Both
                                    // onNext and onError clear the flag and restart startAppGame
                                    // on the main thread with checkLanguage false, so a failed
                                    // patch still launches the game.
                                    Observable.just(new Request2.Builder().setViewModel(launchViewModel).setAppInfo(info).setAppExtra(appExtraBean).build())
                                            .takeWhile(new Predicate<Request2>() {
                                                @Override
                                                public boolean test(Request2 request) throws Exception {
                                                    return true;
                                                }
                                            }).flatMap(new LanguageChangeFunction()).subscribe(new Consumer<Request2>() {
                                        @Override
                                        public void accept(Request2 request) throws Exception {
                                            LogUtil2.i(TAG, "startAppGame/onNext() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
                                            autoSetLanguage = false;
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startAppGame(info, animtion, accountAffinity, false);
                                                }
                                            });
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtil2.i(TAG, "startAppGame/onError() called with: thread = 【" + Thread.currentThread() + "】, t = 【" + throwable + "】");
                                            autoSetLanguage = false;
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startAppGame(info, animtion, accountAffinity, false);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }

                        // 未自动设置则直接启动游戏，自动设置时等待设置结束后再启动
                        if (!autoSetLanguage) {
                            // Back to the main thread, since the second pass shows animations and
                            // dialogs.
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    startAppGame(info, animtion, accountAffinity, false);
                                }
                            });
                        }
                    }
                });

                // 进入异步逻辑提前返回
                return;
            }
        }

        // Second pass: from here the language step is finished or not needed.
        GSUtil.recordGameClick(context, info.getAppPackageName());
        // prepareProxy does not wait for the switch; its result arrives later as message 12 while
        // the launch continues.
        prepareProxy(info);
        // This package needs at least one account; with none, a dialog built from a what 1 message
        // (no layout name, empty button text) is shown instead of starting.
        if (TextUtils.equals(info.getAppPackageName(), "com.studiowildcard.wardrumstudios.ark")) {
            List<AccountItem> allAccounts = GSUtil.getAllAccounts();
            LogUtil2.d(TAG, "startAppGame allAccounts1: " + allAccounts);
            if (null != allAccounts) {
                for (AccountItem istraccount : allAccounts) {
                    LogUtil2.d(TAG, "startAppGame allAccounts2: " + istraccount);
                }
            }
            if (null == allAccounts || allAccounts.size() <= 0) {
                Message message = new Message();
                message.what = 1;
                showUpdateDialog(message);
                return;
            }
        }
        if (context == null) {
            return;
        }
        // Only animtion 1 shows the loading or feature animation; 0, as sent by handler message 2,
        // starts without it.
        if (animtion == 1) {
            startGameAnimation(info.getAppPackageName());
        }

        // showOptimalProxyToast true lets launchGame defer the start by 2.5 seconds when the SDK
        // is not ready.
        launchGame(info, true, accountAffinity);
    }

    /**
     * Resolves the package, reports the shortcut click and then either requests the anti-addiction
     * answer, which defers initView and every later step to antiAddictionObserver, or calls
     * initView directly. onResume continues the flow afterwards unless needToCheckApp was set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.d("ShortCutActivityLT", "onCreate()");
        super.onCreate(savedInstanceState);
        context = this;
        // The "gamelib" extra is the package name; both the analytics event and the lookup below
        // use it.
        gameLib = getIntent().getStringExtra("gamelib");
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.button_name = "快捷方式启动游戏";
        biEventClick.game_packagename = gameLib;
        biEventClick.set__items("game", gameLib);
        BiUploadHelper.getInstance().upload(biEventClick);

        AppRepository appRepository = AppRepository.getInstance(context);
        appInfo = appRepository.getAppByPackage(gameLib);

        // An unknown package ends here, before any view model or receiver exists; the null checks
        // in onDestroy rely on that.
        if (appInfo == null) {
            finish();
            return;
        }

        languageViewModel = ViewModelProviders.of(this).get(LanguageChangeViewModel.class);
        languageViewModel.init(context.getApplicationContext(), LanguageChangeRepository.getInstance(context.getApplicationContext()), AppRepository.getInstance(context.getApplicationContext()));
        // Bound to this lifecycle; it reacts to patch download progress for the automatic language
        // switch.
        languageViewModel.getLanguagePackageInfo(appInfo.getAppPackageName()).observe(this, languageObserver);
        launchViewModel = ViewModelProviders.of(this).get(LaunchViewModel.class);
        launchViewModel.init(this);

        // The system switch defaults to off, so without the stored flag no game triggers the
        // anti-addiction request.
        boolean bs = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
        // Games with isLy 1 are excluded from the check.
        if (appInfo.isLy != 1 && bs) {
            // 非联运游戏
            GameType gameType = (GameType) GameTypeHelper.getGameTypesCopy().get(appInfo.getAppPackageName());
            // Bit 0x100000 of the game type's ext marks an exempt game; a missing type or ext
            // counts as not exempt. Example: ext 0x100001 has the bit and skips the request, ext
            // 0x1 does not.
            if (gameType == null || gameType.getExt() == null || ((gameType.getExt() & 0x100000) != 0x100000)) {
                // Set before the observer is attached, so the onResume that follows this onCreate
                // does not run checkOnResume ahead of the answer.
                needToCheckApp = true;
                // 非防沉迷系统免检名单，请求防沉迷系统
                viewModel = ViewModelProviders.of(this).get(ShortCutViewModel.class);
                viewModel.requestAntiAddiction(appInfo.appPackageName, context);
                viewModel.getAntiAddictionInfo().observe(this, antiAddictionObserver);
                // Returns before initView; the observer calls it once the answer arrives.
                return;
            }
        }
        initView();
    }

    /**
     * Sets up what the launch flow needs after the anti-addiction gate: the application context,
     * background update refresh, the update helper, the broadcast receiver, the layout and the
     * GameUtil state. It must run before checkOnResume, and its receiver registration is undone in
     * onDestroy.
     */
    private void initView() {
        this.applicationContext = this.getApplicationContext();

        // Clears the saved-state marker so showDownloadProgress may show its dialog again.
        this.stateSaved = false;

        new PLTObserver(this).initPLT();

        AssistantAppManager.getInstance(this).checkAssistantAppStateAsync();

        getLifecycle().addObserver(new InitObserver(this));

        ProxyDelayService.startLocalProxyDelayCheck(context);
        // Refreshes cached update data in the background; runLaunchChecks later reads update
        // decisions through AppUpdateChecker.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppUpdateChecker.refreshUpdateData(context, false);
            }
        });

        // Created only once, so repeated calls keep a single helper for onDestroy to release.
        if (helper == null) {
            helper = new UpdateAssistanceHelper(context);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibelor.gspace.run_app_resume");
        filter.addAction("12");
        filter.addAction(context.getPackageName() + ".operate_tourist_game");
        receiver = new ShortCutReceiver();
        this.registerReceiver(receiver, filter);

        // getIdentifier returns 0 when the layout is missing, in which case no content view is
        // set.
        int layoutId = getResources().getIdentifier("activty_start_app", "layout", getPackageName());
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        frameLayout = findViewById(ResourceUtil2.getId(this, "fram_layout"));
        imageView = findViewById(getResources().getIdentifier("circle_img", "id", getPackageName()));
        rippleView = new RippleView(this);
        // The rpid is queried before it is read; a missing value is only logged and does not stop
        // the flow.
        GameUtil.getIntance().queryRpid(this);
        if (GameUtil.getIntance().getRpid() <= 0) {
            Log.d(TAG, "onCreate: not exists rpid");
        }
        gameId = getIntent().getStringExtra("gameid");
        user = getIntent().getIntExtra("user", 0);

        GameUtil.getIntance().init(this);
        LogUtil2.d(TAG, "mAppInfo:" + appInfo);
    }

    /**
     * Worker-thread counterpart of hasNewVersion: it recomputes the same decision from the stored
     * upgrade bundle and, when an update dialog is due, posts it to the main thread. showDialog
     * "2" is an optional update that stays hidden once its version name has been skipped with the
     * checkbox; "3" is mandatory. It also records isNewVersion and broadcasts HaveNewVersion and
     * the refresh action.
     */
    private void handleNewVersion() {
        Bundle extras = SharedPrefsHelper.open(this.context, "sp_new_version_info").getUpgradeInfo();
        String serverVersionCode = (String) extras.get("serverVersionCode");
        Log.d(TAG, "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) extras.get("showDialog");
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "download_sp");
        // Preferring a local plugin blanks the server code, which takes the else branch and clears
        // isNewVersion.
        if (PluginUtil.isLocalPluginFirst() && PluginUtil.hasLocalPlugin(this.context)) {
            serverVersionCode = "";
        }
        if (!StringUtils.isEmpty(serverVersionCode)) {
            // b64 1 marks an update of the 64-bit assistant; it picks the local version code, the
            // skip-key suffix and which package's saved version is read.
            boolean is64bit = (extras.getShort("b64", (short) 0) == 1) ? true : false;
            ApkVersionInfo instance = ApkVersionInfo.getInstance(this.context);
            int localVersionCode = instance.getVersionCode(is64bit);
            // serverVersionCode must parse as an int; parseInt throws NumberFormatException
            // otherwise.
            Boolean isLarger = instance.isLarger(localVersionCode, Integer.parseInt(serverVersionCode));
            helper.putBoolean("isNewVersion", isLarger);

            // The skip key is isCheckVn, or isCheckVn_b64 for the assistant, matching what the
            // negative button of showUpdateDialog writes.
            String ckVn = helper.getString("isCheckVn" + (is64bit ? "_b64" : ""), "");
            String verName = extras.getString("verName");
            // With no verName the versions count as the same, so an optional update without a name
            // is never shown.
            boolean isSameVN = true;
            if (!TextUtils.isEmpty(verName)) {
                isSameVN = TextUtils.equals(ckVn, verName);
            }
            int replaceVc = UpdateAssistanceHelper.getSavedVersion(context, is64bit ? AssistantAppManager.getInstance(context).getAssistantPackageName(context) : context.getPackageName(), localVersionCode);
            Boolean lastIsLargle = is64bit ? false : instance.isLarger(replaceVc, Integer.parseInt(serverVersionCode));

            if (isLarger) {
                // what 10 here is the update-dialog type read by showUpdateDialog, not a handler
                // command; this message is passed to the dialog directly and never sent through
                // handler.
                final Message message = handler.obtainMessage(10);
                Log.d(TAG, "showDialog = " + showDialog + " verName: " + verName);
                if (TextUtils.equals(showDialog, "2")) {
                    if (!isSameVN) {
                        if (!isLarger && lastIsLargle) {
                            extras.putInt("_lastVer", replaceVc);
                            extras.putInt("serverVersionCode_lastVer", Integer.parseInt(serverVersionCode));
                        }
                        // tag 0 makes the dialog optional: checkbox and secondary button visible,
                        // cancel allowed.
                        extras.putInt("tag", 0);
                        message.obj = extras;
                        // handleNewVersion runs on an IO thread, so the dialog is posted to the
                        // main thread and skipped if the activity is already destroyed.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    showUpdateDialog(message);
                                }
                            }
                        });
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    if (!isLarger && lastIsLargle) {
                        extras.putInt("_lastVer", replaceVc);
                        extras.putInt("serverVersionCode_lastVer", Integer.parseInt(serverVersionCode));
                    }
                    // tag 1 makes the dialog a forced update with no cancel.
                    extras.putInt("tag", 1);
                    message.obj = extras;
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(message);
                        }
                    });
                }
                // HaveNewVersion goes out whenever isLarger is true, even when no dialog is shown.
                Intent newVersionIntent = new Intent();
                newVersionIntent.setAction("HaveNewVersion");
                newVersionIntent.putExtra("msg", "msg");
                newVersionIntent.putExtra("showDialog", showDialog);
                newVersionIntent.putExtra("from", "main");
                this.context.sendBroadcast(newVersionIntent);
            }
            // The refresh broadcast goes out for any non-empty server code.
            Intent intent = new Intent(this.context.getPackageName() + "refresh_updatedata");
            this.context.sendBroadcast(intent);
        } else {
            helper.remove("isNewVersion");
        }
    }

    /**
     * 判断是否需要更新obb包，检查结果写入updateResult
     *
     * @param libName
     * @return
     */
    public boolean isObbUpdateNeeded(String libName, CheckObbVersionUpdateResult updateResult) {
        // Decides whether the OBB data of libName must be fetched before launch and writes the
        // kind into updateResult: missing files give the hiatus type, a checksum mismatch the
        // update type, anything else the normal type with false. Any exception while parsing or
        // hashing is caught and also ends in the normal type, so an error does not block the
        // launch.
        LinkedHashMap<String, JSONObject> map = new LinkedHashMap<>();
        // The cloud list is cached as a string; an empty cache means no OBB work at all.
        String requestObbString = SharedPrefsHelper.open(context, "request_update_data").getString("request_obb_update_data", "");
        if (!TextUtils.isEmpty(requestObbString)) {
            try {
                LogUtil2.d(TAG, "requestUpdateDataObb: " + requestObbString);
                JSONArray libInfos = JsonUtil.parseObbArray(requestObbString, context);
                LogUtil2.d(TAG, "requestUpdateDataObb: " + libInfos);
                if (libInfos != null) {
                    for (int i = 0; i < libInfos.length(); i++) {
                        JSONObject jsonObject = libInfos.optJSONObject(i);
                        LogUtil2.d(TAG, "requestUpdateDataObb: " + jsonObject);
                        if (jsonObject != null) {
                            // Entries are keyed by their pkg value; a later entry with the same
                            // pkg replaces an earlier one.
                            map.put(jsonObject.optString("pkg"), jsonObject);
                        }
                    }
                }

                if (!map.containsKey(libName)) {
                    CheckObbVersionUpdateResult.setNormalType(updateResult);
                    return false;
                }
                // 保存云端数据，下载安装时需要使用
                obbUpdateData = map;
                // The no-prompt store keeps versions the user chose to ignore, under the package
                // name plus ".obb", as showObbUpdateDialog writes them.
                JSONObject jsonObject = com.galtenor.kxqp.bitmap.bean.ResponseData.getUpdateNoPropData(context);
                JSONObject o = jsonObject != null ? jsonObject.optJSONObject(libName + ".obb") : null;
                JSONObject item = map.get(libName);
                JSONObject main = item.optJSONObject("main");
                JSONObject patch = item.optJSONObject("patch");
                // ver ties the OBB to one app version and appId selects the download-database
                // record; a missing value reads as 0.
                int vc = item.optInt("ver");
                int yyb_id = item.optInt("appId");
                LogUtil2.d(TAG, "downloadObb main: " + main + " patch: " + patch + " versionCode: " + vc);
                GaltenorAppInfo localAppInfo = InitialData.getInstance(context).findAppInfo(-1, 0, libName);
                // 本地应用版本与obb关联版本不一致，或该版本已不再提示时，不提示更新obb
                if (localAppInfo != null && localAppInfo.getVersionCode() != vc ||
                        (o != null && o.optInt("ver") == vc)) {
                    // Because && binds tighter than ||, the skip fires for a known app whose
                    // version differs from ver, or for an ignored ver. Example: installed 120
                    // against ver 121 skips; no local app and no ignore record goes on to the file
                    // checks.
                    CheckObbVersionUpdateResult.setNormalType(updateResult);
                    return false;
                }
                // appId 0 means there is no database record, so the files described in the JSON
                // are checked instead, even when isYalpEnabled is true.
                if (AppConfig.isYalpEnabled(context) && yyb_id != 0) {
                    LogUtil2.d(TAG, "isUpdateObb yalp main: " + main + " patch: " + patch + " versionCode: " + vc);
                    YAppInfo yappInfo = DownloadDbQuery.getInstance().query(context, "appId", String.valueOf(yyb_id));
                    if (yappInfo != null) {
                        // noMainObb on the record overrides a main entry in the cloud JSON and
                        // skips the main check.
                        if (main != null && !yappInfo.noMainObb()) {
                            ObbInfo obbInfo = yappInfo.mainObbInfo;
                            boolean isExist = new File(obbInfo.filePath).exists();
                            // A missing file, or a record without a stored hash, counts as absent
                            // data (hiatus) rather than outdated data.
                            if (!isExist || obbInfo.hash == null) {
                                Log.e(TAG, "isUpdateObb: main" + vc);
                                CheckObbVersionUpdateResult.setHiatusType(updateResult);
                                return true;
                            }
                            // The digest comes from GamePluginUtils first and is computed with
                            // FileUtil only when that is empty; it is compared with
                            // Arrays.toString of the stored hash, the same text form passed to
                            // computeObbSha.
                            String md5 = GamePluginUtils.getObbMd5(context, libName, obbInfo.filePath);
                            if (TextUtils.isEmpty(md5))
                                md5 = FileUtil.computeObbSha(context, obbInfo.filePath, libName, Arrays.toString(obbInfo.hash));

                            // An empty digest counts as a match, so a hashing failure does not
                            // trigger an update.
                            if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, Arrays.toString(obbInfo.hash))) {
                                Log.e(TAG, "isUpdateObb: main" + vc + "\t" + Arrays.toString(obbInfo.hash));
                                CheckObbVersionUpdateResult.setUpdateType(updateResult);
                                return true;
                            }
                        } else {
                            LogUtil2.d(TAG, "isUpdateObb mainobb is null content: " + item.toString());
                        }

                        // The patch check mirrors the main one but is not gated by noMainObb.
                        if (patch != null) {
                            ObbInfo obbPatch = yappInfo.patchObbInfo;
                            boolean isExist = new File(obbPatch.filePath).exists();
                            if (!isExist || obbPatch.hash == null) {
                                Log.e(TAG, "isUpdateObb: patch" + vc);
                                CheckObbVersionUpdateResult.setHiatusType(updateResult);
                                return true;
                            }
                            String md5 = GamePluginUtils.getObbMd5(context, libName, obbPatch.filePath);
                            if (TextUtils.isEmpty(md5))
                                md5 = FileUtil.computeObbSha(context, obbPatch.filePath, libName, Arrays.toString(obbPatch.hash));

                            if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, Arrays.toString(obbPatch.hash))) {
                                Log.e(TAG, "isUpdateObb: patch" + vc + "\t" + Arrays.toString(obbPatch.hash));
                                CheckObbVersionUpdateResult.setUpdateType(updateResult);
                                return true;
                            }
                        } else {
                            LogUtil2.d(TAG, "isUpdateObb patchobb is null content: " + item.toString());
                        }
                    } else {
                        LogUtil2.d(TAG, "isUpdateObb yapp is null content: " + item.toString());
                    }
                } else {
                    // obb的md5发生了变化
                    if (main != null) {
                        DownBean downBean = JsonUtil.toDownBean(main, context, libName, "main.", vc);
                        File file = new File(downBean.filePath);
                        LogUtil2.d(TAG, downBean + "\t" + file.exists());
                        if (!file.exists()) {
                            CheckObbVersionUpdateResult.setHiatusType(updateResult);
                            return true;
                        }
                        // Here a plain file MD5 is compared with the md5 from the JSON; an empty
                        // result again counts as a match.
                        String md5 = FileUtil.getMd5(downBean.filePath);
                        Log.d(TAG, "isUpdateObb: " + md5 + "\t" + downBean.md5);
                        if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, downBean.md5)) {
                            CheckObbVersionUpdateResult.setUpdateType(updateResult);
                            return true;
                        }
                    }

                    if (patch != null) {
                        DownBean downBean = JsonUtil.toDownBean(patch, context, libName, "patch.", vc);
                        File file = new File(downBean.filePath);
                        if (!file.exists()) {
                            CheckObbVersionUpdateResult.setHiatusType(updateResult);
                            return true;
                        }
                        String md5 = FileUtil.getMd5(downBean.filePath);
                        if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, downBean.md5)) {
                            CheckObbVersionUpdateResult.setUpdateType(updateResult);
                            return true;
                        }
                    }
                }
                // Every listed file exists and matches, so no OBB update is needed.
                CheckObbVersionUpdateResult.setNormalType(updateResult);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty cache and after a caught exception.
        CheckObbVersionUpdateResult.setNormalType(updateResult);
        return false;
    }

    /**
     * Runs the architecture-compat check on the serial pool rather than the main thread. A game
     * that needs fixing gets a dialog on the main thread whose buttons both finish this activity,
     * the right one after opening this app's launcher entry; otherwise runLaunchChecks continues
     * on the same serial thread.
     */
    private void checkFixAndStart() {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                boolean r = ArchUpdateCompatFixer.needFix(context, appInfo.getAppPackageName());
                if (r) {
                    Log.d(TAG, String.format("ShortCutActivity/startAppAsync run:thread(%s) need fix",
                            Thread.currentThread().getName()));
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            new ContainerDialog.Builder().setTitle(context.getString(R.string.tips))
                                    .setMessage(context.getString(R.string.this_app_need_fix_before_use))
                                    .setLeftText(context.getString(R.string.cancel))
                                    .setRightText(context.getString(R.string.go_to_fix))
                                    .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialogFragment) {
                                            dialogFragment.dismiss();
                                            finish();
                                        }

                                    }).setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialogFragment) {
                                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                            context.startActivity(intent);
                                            dialogFragment.dismiss();
                                            finish();
                                        }
                                    }).build().show(getSupportFragmentManager(), "FixGameDialog");
                        }
                    });
                } else {
                    runLaunchChecks();
                }
            }
        });
    }

    /**
     * Runs the pre-launch checks in order and returns at the first one that fails.
     * checkFixAndStart calls it on ThreadPool's serial thread, and the later steps post their
     * dialogs and the final confirmStartApp to the main thread. Order: environment or plugin
     * readiness, assistant app and APK readability for types 1 and 5, pending download (type 7 or
     * missing OBB), legal restriction, APK update, OBB update, then start.
     */
    public void runLaunchChecks() {
        // With the main fragment alive and GMS ready, the app must have a path, be usable and not
        // depend on GMS; any failure shows prepare_environment and finishes.
        if (MainFragment.getInstance() != null && GSUtil.isGmsReady(context, false)) {
            boolean canStart;
            GaltenorAppInfo info = this.appInfo;
            if (info != null) {
                String path = info.getPath();
                String pkg = this.appInfo.getAppPackageName();
                if (!TextUtils.isEmpty(path)) {
                    // canStart begins as the inverse of the GMS dependency and is then cleared if
                    // the file check fails.
                    boolean isDependOnGms = GameAttributesHelper.isDependOnGms(context, pkg, path, true);
                    Log.d(TAG, "onItemClick libName: " + pkg + " isDependOnGms: " + isDependOnGms);
                    canStart = !isDependOnGms;
                    File file = new File(path);
                    boolean found;
                    // found here means the APK is not usable; split APKs skip isApkValid. Example:
                    // an existing, valid, unreadable non-split file with
                    // needCompatibleWithTargetSdkOfAssistantApp false gives found true.
                    if (AppConfig.isSplitSupported(context)
                            && (PathUtil.isSplitApkPath(context, path)
                            || !StringUtils.isEmpty(path) && PlatSdkHelper.isSplitApk(context, path))) {
                        LogUtil2.d(TAG, "split path: " + path);
                        found = !PlatSdkHelper.isPathExists(context, path)
                                || !PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28) && !file.canRead();
                    } else {
                        found = !PlatSdkHelper.isPathExists(context, path)
                                || !PlatSdkHelper.isApkValid(context, this.appInfo.getPath())
                                || !PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28) && !file.canRead();
                    }
                    Log.d(TAG, "onItemClick: " + found);
                    if (found) {
                        canStart = false;
                    }
                } else {
                    canStart = false;
                }
            } else {
                canStart = false;
            }
            if (!canStart) {
                ToastUtil.show(context, context.getString(R.string.prepare_environment), Toast.LENGTH_SHORT);
                finish();
                return;
            }
        } else if ((AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled())
                && AbTestCnHelper.INSTANCE.isRunTypeAllowed(GameTypeHelper.getOrCreateGameType(appInfo.getAppPackageName()))
                && !AbTestCnHelper.INSTANCE.hasDisposableCache(context)) {
            // Reached without that environment when plugin or Dc2 mode is on for an allowed run
            // type and no disposable cache exists. The dialog offers the plugin install through
            // MainActivity; dismissal by either button finishes this activity.
            new ContainerDialog.Builder().setTitle(context.getString(R.string.title))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    })
                    .setMessage(context.getString(R.string.tips_prepare_environment_for_idle))
                    .setLeftText(context.getString(R.string.cancel))
                    .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            dialogFragment.dismissAllowingStateLoss();
                        }
                    })
                    .setRightText(context.getString(R.string.install))
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            dialogFragment.dismissAllowingStateLoss();
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("cmd_from_shortcut_download_plugin", true);
                            intent.setComponent(new ComponentName(ShortCutActivity.this.getPackageName(), MainActivity.class.getName()));
                            startActivity(intent);
                        }
                    }).build().show(getSupportFragmentManager(), "GMS安装提示");
            // Returns without finishing; the dialog's dismiss listener finishes the activity.
            return;
        }
        // Types 1 and 5 go through the assistant-app checks.
        if (TextUtils.equals(appInfo.getGameType(), "1")
                || TextUtils.equals(appInfo.getGameType(), "5")) {
            Bundle extras = new Bundle();
            extras.putString("pkg", appInfo.getAppPackageName());
            extras.putString("path", appInfo.getPath());

            AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, appInfo.getAppPackageName(), appInfo.getUid());
            // defaultCpuType stays -1 unless the app depends on 64-bit or its extra cpu is 2, in
            // which case 2 is passed to needInstall.
            int defaultCpuType = -1;
            Log.d(TAG, String.format("ShortCutActivity/startApp:thread(%s) appExtraInfo(%s)",
                    Thread.currentThread().getName(), appExtraBean));
            if (appExtraBean.getDepend64() == 1) {
                // cpu 复位
                defaultCpuType = 2;
                extras.putInt("cpu", 2);
            }
            if (appExtraBean.getCpu() == 2) {
                // cpu 复位
                extras.putInt("cpu", appExtraBean.getCpu());
                defaultCpuType = 2;
            }

            boolean needInstall = ArchCompatManager.getInstance(context).needInstall(context, defaultCpuType, appInfo.getPath(), appInfo.getAppPackageName());
            // 是否开通了插件权限
            boolean pluginOpened = PluginPermissionManager.getInstance(context).isPluginOpened();

            // Needing the assistant without the plugin permission shows the permission dialog; its
            // dismissal finishes the activity.
            if (needInstall && !pluginOpened) {
                // 没有开通兼容32权限
                DialogUtil.showPluginPermissionDialog(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            }

            boolean found = false;
            File file = new File(appInfo.getPath());
            boolean canRead;
            // canRead is the negation of the usability test used above, so found again means an
            // unusable APK.
            if (AppConfig.isSplitSupported(context)
                    && (PathUtil.isSplitApkPath(context, appInfo.getPath())
                    || !StringUtils.isEmpty(appInfo.getPath()) &&
                    PlatSdkHelper.isSplitApk(context, appInfo.getPath()))) {
                LogUtil2.d(TAG, "split 1 path: " + appInfo.getPath());
                canRead = PlatSdkHelper.isPathExists(context, appInfo.getPath()) &&
                        (PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28) || file.canRead());
            } else {
                canRead = PlatSdkHelper.isPathExists(context, appInfo.getPath()) &&
                        PlatSdkHelper.isApkValid(context, appInfo.getPath()) && (PlatSdkHelper.needCompatibleWithTargetSdkOfAssistantApp(context, 28) || file.canRead());
            }
            found = !canRead;
            boolean needUpdate = false;
            // needUpdate is only asked for an unusable APK: an inaccessible assistant path means
            // the assistant itself must be updated.
            if (found) {
                needUpdate = PlatSdkHelper.isInaccessibleAssistantPath(context, appInfo.getPath());
            }
            // Download wording if the assistant must be installed, update wording otherwise; both
            // buttons finish, the right one after opening this app's launcher entry.
            if (needInstall || needUpdate) {
                String apkType = needInstall ? context.getString(R.string.download) : context.getString(R.string.update_label);
                String tips = String.format(context.getString(R.string.this_app_need_download_assistant_before_use), apkType);
                new ContainerDialog.Builder().setTitle(context.getString(R.string.tips))
                        .setMessage(tips)
                        .setLeftText(context.getString(R.string.cancel))
                        .setRightText(context.getString(R.string.task_to_be_start))
                        .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                finish();
                            }

                        }).setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(intent);
                        dialogFragment.dismiss();
                        finish();
                    }
                }).build().show(getSupportFragmentManager(), "NeedDownloadDialog");
                return;
            } else if (TextUtils.equals(appInfo.getGameType(), "1") && found) {
                // Type 1 with an unusable APK and no assistant work is handed to
                // GooglePlayInterceptor with the configured start mode, and this activity then
                // closes.
                GooglePlayInterceptor.startGooglePlayGame(context, appInfo.getAppPackageName(), GSUtil.getGpStartMode(context), false);
                finish();
                return;
            } else if (!found && PlatSdkHelper.needUpdate(context, appInfo.getPath())) {
                // 需要更新
                if (helper != null && helper.showUpdateIfNeeded()) {
                    finish();
                    return;
                }
            }
        }
        // Type 7 marks a pending download, as set by showForceUpdateDialog; such apps, and apps
        // missing their OBB, are not started. Download status 4 shows update_now, any other status
        // installing_now.
        if (TextUtils.equals("7", appInfo.getGameType()) || appInfo.loseObb()) {
            int status = appInfo.getDownloadStatus();
            Log.e(TAG, "downloadStatus: " + status);
            if (status == 4) {
                ToastUtil.show(context, context.getString(R.string.update_now), Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(context, context.getString(R.string.installing_now), Toast.LENGTH_SHORT);
            }
            finish();
            return;
        }
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        // type is the main game type; a restricted one goes to showLegalAlertDialog, which may
        // still start the game through message 7.
        final int type = gameTypeHelper.getMainType(appInfo.getAppPackageName());
        Log.d(TAG, "startApp: type = " + type);
        if (gameTypeHelper.isRestricted(type)) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    showLegalAlertDialog(type);
                }
            });
            return;
        }
        // Only logged; the launch does not depend on it.
        if (com.galtenor.kxqp.bitmap.bean.ResponseData.getStartDownloadPkg(context).contains(appInfo.getAppPackageName())) {
            Log.d(TAG, "rankStatisticsGS onItemClick: UA_OPEN_APP" + " " + appInfo.getAppPackageName());
        }

        // The APK and OBB update prompts only apply to apps reported as compliant.
        boolean autoObbUpdate = appInfo.isAppCompliant();
        final CheckObbVersionUpdateResult updateResult = new CheckObbVersionUpdateResult();
        // An APK update takes precedence; the OBB check is not run in that case.
        if (autoObbUpdate && AppUpdateChecker.checkApkUpdate(context, appInfo.getAppPackageName()).update) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    showForceUpdateDialog();
                }
            });
            return;
        }

        // isObbUpdateNeeded fills updateResult, and the dialog picks its texts from that result.
        if (autoObbUpdate && isObbUpdateNeeded(appInfo.getAppPackageName(), updateResult)) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    showObbUpdateDialog(updateResult);
                }
            });
            return;
        }

        // All checks passed: start with animation on the main thread.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                confirmStartApp(appInfo, 1);

            }
        });
    }

    /**
     * 下载apk，通知用户去更新
     */
    private void showForceUpdateDialog() {
        // Prompts to update the game APK. The server entry in RequestBean.updateApkMap decides
        // between a soft data update (clear data and reinstall) and a forced update; without an
        // entry both stay false and the plain update text is used. Positive resets the download
        // and hands over to HelloActivity; negative starts the game unless forced; back finishes.
        final UpgradeDialog upgradeDialog = new UpgradeDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        boolean isForceUpdate = false;
        boolean isSoftDataUpdate = false;

        if (RequestBean.updateApkMap != null) {
            JSONObject item = RequestBean.updateApkMap.get(appInfo.getAppPackageName());

            if (item != null) {
                isSoftDataUpdate = AppUpdateChecker.isSoftUpdateType(item.optInt("forceUpdate"));
                isForceUpdate = AppUpdateChecker.isForceUpdateType(item.optInt("forceUpdate"));
            }
        }


        String content = isSoftDataUpdate ? SwipeResourceUtil.getString(context, "forceClearDataUpdate") :
                String.format(SwipeResourceUtil.getString(context, "update_apk_content"), appInfo.getAppName());

        // A forced update hides the ignore checkbox, so it cannot be suppressed for later
        // launches.
        if (isForceUpdate) {
            upgradeDialog.hideAgreement();
        }

        if (isSoftDataUpdate) {
            upgradeDialog.setCancelText(SwipeResourceUtil.getString(context, "exit_dialog_no"));
            upgradeDialog.setStartText(SwipeResourceUtil.getString(context, "reInstall"));
        }

        upgradeDialog.setTitleText(content);
        final boolean finalIsForceUpdate = isForceUpdate;
        upgradeDialog.setOnActionListener(new BaseDialog.DialogActionListener() {
            @Override
            public void onPositive() {
                // Only download states 0, 1 and 8 reset the app for a fresh download; any other
                // state just opens HelloActivity.
                if (appInfo.getDownloadStatus() == 0
                        || appInfo.getDownloadStatus() == 8
                        || appInfo.getDownloadStatus() == 1) {
                    if (RequestBean.updateApkMap != null) {
                        JSONObject item = RequestBean.updateApkMap.get(appInfo.getAppPackageName());

                        if (item != null) {
                            // A soft data update clears the app's data before reinstalling.
                            if (AppUpdateChecker.isSoftUpdateType(item.optInt("forceUpdate"))) {
                                PlatSdk.getInstance().clearApp(context, appInfo.getAppPackageName(), appInfo.getUid());
                            }
                            GaltenorAppInfo galtenorAppInfo = RankingItem.pareseInfo(context, item,
                                    InitialData.getInstance(context).getAppInfos(), true);
                            // online 3 sends the user through GooglePlayInterceptor with the
                            // copied areas instead, and the method returns without opening
                            // HelloActivity or finishing.
                            if (galtenorAppInfo != null && galtenorAppInfo.getOnline() == 3) {
                                //GP游戏
                                appInfo.areas = galtenorAppInfo.areas;
                                GooglePlayInterceptor.jumpToGooglePlaySimple(context, appInfo, GSUtil.getGpJumpMode(context));
                                return;
                            }
                        }
                    }
                    // The old APK is deleted and the record switched to type 7 with progress 0 and
                    // status 2, persisted on an IO thread; the next shortcut launch then stops at
                    // the type 7 check in runLaunchChecks.
                    FileUtil.deleteFile(PathUtil.getApkPath(context, appInfo.getAppPackageName()));
                    appInfo.setGameType("7");
                    appInfo.setDownloadProgress(0);
                    appInfo.setDownloadStatus(2);
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            VersionManager.updateAppInfo(context, appInfo);
                            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH);
                            context.sendBroadcast(intent);
                        }
                    });
                }
                Intent launchIntent = new Intent();
                // HelloActivity receives a notifi_action bundle with action_jump -1 and auto
                // "main"; finish runs 1000 ms later through handler, after the new activity has
                // been started.
                launchIntent.setComponent(new ComponentName(context, "com.galtenor.kxqp.ui.HelloActivity"));
                Bundle extras = new Bundle();
                extras.putInt("action_jump", -1);
                extras.putString("auto", "main");
                launchIntent.putExtra("notifi_action", extras);
                context.startActivity(launchIntent);
                // 退出当前页面
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000L);
            }

            @Override
            public void onNegative() {
                // Declining still shows the start animation before deciding whether to start.
                startGameAnimation(appInfo.getAppPackageName());
                // With the checkbox ticked, the latest APK version is recorded under the plain
                // package name in the no-prompt store; OBB entries use the ".obb" suffix instead.
                if (upgradeDialog.isAgreementChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ver", AppUpdateChecker.getLatestApkVersion());
                        com.galtenor.kxqp.bitmap.bean.ResponseData.saveUpdateNoPropData(context,
                                com.galtenor.kxqp.bitmap.bean.ResponseData.getUpdateNoPropData(context).put(appInfo.getAppPackageName(), jsonObject));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                // A forced update cannot be skipped: declining it finishes without starting.
                if (!finalIsForceUpdate) {
                    confirmStartApp(appInfo, 1);
                } else {
                    finish();
                }
            }
        });
        // Back on key down dismisses and finishes; returning true consumes the event.
        upgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dialogInterface.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
            upgradeDialog.applyThemeMessage();
        }
    }

    /**
     * Prompts for OBB data. result 2 uses the hiatus texts and hides the ignore checkbox; other
     * results use the update texts. The format fills the data size, a mobile-network note when
     * connected while isWifiConnected is false, the app name and three result-specific strings.
     * Dismissal finishes the activity, and neither button starts the game.
     */
    private void showObbUpdateDialog(final CheckObbVersionUpdateResult result) {
        final UpgradeDialog upgradeDialog = new UpgradeDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        if (result.result == 2) {
            upgradeDialog.hideAgreement();
            String hiatusContent = SwipeResourceUtil.getString(context, "update_dialog_title_hiatus");
            upgradeDialog.setContentText(hiatusContent);
            upgradeDialog.setStartText(SwipeResourceUtil.getString(context, "download_immediately"));
            String content = String.format(SwipeResourceUtil.getString(context, "update_obb_content"),
                    AppUpdateChecker.getObbSizeText(context),
                    GameUtil.isNetworkConnected(context) && !GameJNI.isWifiConnected() ?
                            SwipeResourceUtil.getString(context, "flow_network_state") : "",
                    appInfo.getAppName(),
                    SwipeResourceUtil.getString(context, "update_dialog_str_four_hiatus"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_five_hiatus"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_six_hiatus")
            );
            upgradeDialog.setTitleText(content);
        } else {
            String content = String.format(SwipeResourceUtil.getString(context, "update_obb_content"),
                    AppUpdateChecker.getObbSizeText(context),
                    GameUtil.isNetworkConnected(context) && !GameJNI.isWifiConnected() ?
                            SwipeResourceUtil.getString(context, "flow_network_state") : "",
                    appInfo.getAppName(),
                    SwipeResourceUtil.getString(context, "update_dialog_str_four_update"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_five_update"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_six_update")
            );
            upgradeDialog.setTitleText(content);
        }

        // Outside specialPackages the checkbox is hidden, so only those packages can suppress the
        // prompt.
        if (!AppUpdateChecker.specialPackages.contains(appInfo.getAppPackageName())) {
            upgradeDialog.hideAgreement();
        }
        upgradeDialog.setOnActionListener(new BaseDialog.DialogActionListener() {
            @Override
            public void onPositive() {
                Intent intent = new Intent();
                // A version code of 0 is filled from the installed package, if there is one; a
                // failure is only logged.
                if (appInfo.getVersionCode() == 0) {
                    context.getPackageManager();
                    try {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(appInfo.getAppPackageName(), 0);
                        if (packageInfo != null) {
                            appInfo.setVersionCode(packageInfo.versionCode);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "positiveClick: " + e);
                    }
                }
                LogUtil2.d(TAG, "positiveClick: " + appInfo.getVersionCode());
                if (AppConfig.isYalpEnabled(context)) {
                    // With that source enabled, obbUpdateData from the last isObbUpdateNeeded call
                    // supplies the download details.
                    ObbIntentHelper.fillIntent(appInfo, intent, context, obbUpdateData);
                }
                intent.putExtra("version", Long.valueOf(appInfo.getVersionCode()));
                intent.putExtra("libName", appInfo.getAppPackageName());
                intent.putExtra("updateSource", true);
                intent.putExtra("downloadForUpdate", appInfo.downloadForUpdate);
                // CustomIntentService is started with the package, version and update flags to
                // fetch the OBB data.
                intent.setAction(context.getPackageName() + ".download.check.check.obb");
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                context.startService(intent);

                // Both buttons store the app version under package plus ".obb", and
                // isObbUpdateNeeded compares it with the cloud ver. Example: app 300, cloud ver
                // 300, box ticked means the next check returns false.
                if (upgradeDialog.isAgreementChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ver", appInfo.getVersionCode());
                        com.galtenor.kxqp.bitmap.bean.ResponseData.saveUpdateNoPropData(context,
                                com.galtenor.kxqp.bitmap.bean.ResponseData.getUpdateNoPropData(context).put(appInfo.getAppPackageName() + ".obb", jsonObject));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }

            @Override
            public void onNegative() {
                if (upgradeDialog.isAgreementChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ver", appInfo.getVersionCode());
                        com.galtenor.kxqp.bitmap.bean.ResponseData.saveUpdateNoPropData(context,
                                com.galtenor.kxqp.bitmap.bean.ResponseData.getUpdateNoPropData(context).put(appInfo.getAppPackageName() + ".obb", jsonObject));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        });
        if (!upgradeDialog.isShowing()) {
            // The dismiss listener is attached only together with the show call, when the dialog
            // is not already showing.
            upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            upgradeDialog.show();
            upgradeDialog.applyThemeMessage();
        }
    }

    /**
     * Re-reads the extras and swaps appInfo when the new package is in InitialData; if it is not
     * found, the previous appInfo stays. onResume follows and restarts the flow with it, unless
     * needToCheckApp is set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("ShortCutActivityLT", "onNewIntent: ");
        super.onNewIntent(intent);
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        user = intent.getIntExtra("user", 0);
        VersionManager.getInstance().init(context);
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        // A null list leaves the current app untouched.
        if (appInfos == null) {
            return;
        }
        for (GaltenorAppInfo appInfo : appInfos) {
            if (appInfo.getAppPackageName().equals(gameLib)) {
                this.appInfo = appInfo;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: needToCheckApp=" + needToCheckApp);
        super.onResume();
        // While needToCheckApp is set, checkOnResume comes from antiAddictionObserver instead,
        // after initView has run.
        if (needToCheckApp) {
            return;
        }
        checkOnResume();
    }

    /**
     * Gate on each resume: privacy consent, then the region overlay, then either the update prompt
     * or the account-status check. Each later step needs initView to have run.
     */
    private void checkOnResume() {
        if (!isPrivacyAgreed()) {
            // The dismiss listener re-enters checkOnResume, so consent is asked again until given;
            // if the prompt cannot be shown, the flow stops with a toast.
            showPermissionPrompt(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkOnResume();
                }
            });
            return;
        }
        // showOverlayView returns true only when GSUtil.isInMainland is true; otherwise it adds or
        // keeps the overlay and the flow stops here.
        if (!showOverlayView()) {
            return;
        }

        // If an update dialog is due it is handled off the main thread, and checkLoginStatus waits
        // for that dialog's negative button; otherwise the account check starts now.
        if (hasNewVersion()) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    handleNewVersion();
                }
            });
        } else {
            checkLoginStatus();
        }
    }

    /**
     * Decides on the main thread, from the stored upgrade bundle, whether handleNewVersion will
     * show a dialog, and starts fetchVersionInfo in the background to refresh that bundle for
     * later calls. Example: showDialog "2", verName "5.1" and a stored isCheckVn of "5.1" give
     * isSameVN true, so even when isLarger is true the method returns false and the account check
     * runs.
     */
    private boolean hasNewVersion() {
        SharedPrefsHelper preferences = SharedPrefsHelper.open(context, "sp_new_version_info");
        Bundle extras = preferences.getUpgradeInfo();
        boolean isb64 = extras.getShort("b64", (short) 0) == 1 ? true : false;
        final boolean b64Flag = isb64;
        // The fetch does not affect this call's result; it only refreshes the stored data.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                fetchVersionInfo(b64Flag);
            }
        });

        String serverVersionCode = (String) extras.get("serverVersionCode");
        Log.d(TAG, "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) extras.get("showDialog");
        SharedPrefsHelper helper = SharedPrefsHelper.open(this.applicationContext, "download_sp");
        // A preferred local plugin blanks the server code, so the method returns false.
        if (PluginUtil.isLocalPluginFirst() && PluginUtil.hasLocalPlugin(context)) {
            serverVersionCode = "";
        }
        if (!StringUtils.isEmpty(serverVersionCode)) {
            ApkVersionInfo instance = ApkVersionInfo.getInstance(this.applicationContext);
            int localVersionCode = instance.getVersionCode(isb64);//当前版本
            boolean isLarge = instance.isLarger(localVersionCode, Integer.parseInt(serverVersionCode));//当前版本小于服务器版本
            helper.putBoolean("isNewVersion", isLarge);
            int replaceVc = UpdateAssistanceHelper.getSavedVersion(applicationContext, isb64 ? AssistantAppManager.getInstance(applicationContext).getAssistantPackageName(applicationContext)
                    : applicationContext.getPackageName(), localVersionCode);
            boolean lastIsLarge = isb64 ? false : instance.isLarger(replaceVc, Integer.parseInt(serverVersionCode));

            if (isLarge) {
                String ckVn = helper.getString("isCheckVn" + (isb64 ? "_b64" : ""), "");
                String verName = extras.getString("verName");
                boolean isSameVN = true;
                if (!TextUtils.isEmpty(verName)) {
                    isSameVN = TextUtils.equals(ckVn, verName);
                }
                // Same rule as handleNewVersion: optional "2" only when the version name was not
                // skipped, "3" always.
                if (TextUtils.equals(showDialog, "2")) {
                    if (!isSameVN) {
                        return true;
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the newest update info from the server when the network is up, or the cached copy
     * otherwise, and stores it: MD5, version name and code in download_sp, and the full record via
     * saveUpgradeInfo. A failed request or empty cache returns without writing.
     */
    private void fetchVersionInfo(boolean isb64) {
        Upl update = null;
        // 网络可用时请求服务器
        if (NetworkStateUtils.isNetworkAvailable(applicationContext)) {
            Log.d(TAG, "checkNewVersion");
            try {
                update = ApkVersionInfo.getInstance(applicationContext).requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTP, isb64, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 读取服务器返回数据的缓存
            update = Upl.reStore(applicationContext, isb64);
        }
        if (update == null) {
            return;
        }
        SharedPrefsHelper helper = null;
        try {
            String mVc = update.getVc();
            String url = update.getUrl();
            String md5 = update.getMd5();
            helper = SharedPrefsHelper.open(this.applicationContext, "download_sp");
            helper.putString("MD5", md5);
            String mVn = update.getVn();
            String sd = update.getShowDialog();
            LogUtil2.d(TAG, "upl: " + update);
            String size = update.getSize();
            String type = update.getType();
            String content = StringUtils.formatContent(update.getContent(), "#");
            // isb64 selects the assistant store; has_saved_before is written with each save.
            String prefsName = isb64 ? "sp_new_version_info_assistant" : "sp_new_version_info";
            SharedPrefsHelper.open(context, prefsName)
                    .putBoolean("has_saved_before", true)
                    .saveUpgradeInfo(mVn, mVc, url, sd, content, size, type, md5, isb64);
            Log.d(TAG, "run: hytest content = " + content);
            helper.putString("mVerName", mVn);
            helper.putString("mVerCose", mVc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server on an IO thread whether the signed-in account is still valid and refreshes
     * the stored VIP level and times. flag 2 or 3 clears local login data and shows a
     * non-cancelable prompt; any other flag continues with continueResumeLogic on the main thread.
     * A null response or a parse failure ends without continuing.
     */
    private void checkLoginStatus() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "checkLoginStatus start");
                boolean wasLogin = UserInfoHelper.getInstance().isLogin(context);
                // From API 11 on the USERINFO store is opened with MODE_MULTI_PROCESS, so values
                // written by other processes are read.
                final SharedPreferences ref = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // With no stored name the literal "default" is sent.
                String name = UserInfoHelper.getInstance().getString(ref, "USER_NAME", "default");
                //  加密当前时间作为veriStr
                final String veriStr = AesUtil.encryptString("" + System.currentTimeMillis());
                FormBody formBody = new FormBody.Builder()
                        .add("username", name)
                        .add("veriStr", veriStr)
                        .build();
                // execute2 runs the call synchronously on this IO thread; both timeouts are 30
                // seconds.
                ResponseCallExecutor<String> responseCallExecutor = new ResponseCallExecutor<>(context);
                responseCallExecutor.setCall(
                        ApiManager.getInstance()
                                .createCustomApi(context, 30000L, 30000L, "https://gapi.example/")
                                .checkUserStatus(formBody));
                ResponseData<String> responseData = responseCallExecutor.execute2();
                if (responseData != null) {
                    LogUtil2.d(TAG, "checkLoginStatus/rawResponse:" + responseData.data);
                    // The body is decrypted as UTF-8 text before parsing; a missing uinfo object
                    // throws and is caught below.
                    String str = DecryptUtil.decrypt(responseData.data, "utf-8");
                    try {
                        JSONObject object = new JSONObject(str).getJSONObject("uinfo");
                        int flag = object.optInt("flag");
                        int vip = object.optInt("vip");
                        // Missing times default to 0 and are stored as strings.
                        long endtime = object.optInt("endtime", 0);
                        long current = object.optInt("current", 0);
                        UserInfoHelper.getInstance().putString(ref, "END_TIME", "" + endtime);
                        UserInfoHelper.getInstance().putString(ref, "CUR_TIME", "" + current);
                        VipManager.getInstance(context).updateVipLevel(vip);
                        Log.d(TAG, "checkLoginStatus/flag = " + flag + ",logstatus=" + wasLogin);
                        final int finalFlag = flag;
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any flag other than 2 or 3 lets the launch continue.
                                if (finalFlag != 2 && finalFlag != 3) {
                                    continueResumeLogic();
                                } else {
                                    // 账号被关闭或需要重新登录
                                    UserUtil.getInstance().clearLocalUserInfo(ref, context);
                                    // A dialog left from an earlier check is closed before the new
                                    // one replaces it.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    ref.edit().putString("USER_P002", null).apply();
                                    String content = ResourceUtil2.getString(context, "force_off_line_shortcut");
                                    String negativeText = ResourceUtil2.getString(context, "dialog_cancel");
                                    String positiveText = ResourceUtil2.getString(context, "user_login");
                                    dialog = CustomNoticeDialogUtil.showDialog(context, content,
                                            false, negativeText,
                                            positiveText, new CustomNoticeDialogUtil.DialogClickListener() {
                                        @Override
                                        public void onLeftClick(Dialog dialog) {
                                            BiEventClick biEventClick = new BiEventClick();
                                            biEventClick.button_name = "取消";
                                            biEventClick.dialog_name = "快捷方式-多设备登录提示弹窗";
                                            BiUploadHelper.getInstance().upload(biEventClick);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // Cancelling still continues the launch, now with the
                                            // local login data cleared.
                                            continueResumeLogic();
                                        }

                                        @Override
                                        public void onRightClick(Dialog dialog) {
                                            BiEventClick biEventClick = new BiEventClick();
                                            biEventClick.button_name = "去登录";
                                            biEventClick.dialog_name = "快捷方式-多设备登录提示弹窗";
                                            BiUploadHelper.getInstance().upload(biEventClick);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // Request code 1 brings the result back to
                                            // onActivityResult, which continues only for a VIP.
                                            RouterServices.accountRouter.invokeLogin(new LoginRequest.Builder(context).setStartForResult(
                                                    1, new Bundle()
                                            ).build());
                                        }
                                    });
                                    if (dialog != null) {
                                        // Not cancelable, so the user must pick one of the two
                                        // buttons.
                                        dialog.setCancelable(false);
                                    }
                                    if (dialog != null && !dialog.isShowing()) {
                                        dialog.show();
                                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                        biEventDialogShow.dialog_name = "快捷方式-多设备登录提示弹窗";
                                        BiUploadHelper.getInstance().upload(biEventDialogShow);
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e(TAG, "toServer: ex=" + ex);
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Last gate before the serial checks: a missing app finishes with already_removed, a non-VIP
     * user gets a pay prompt, and an APK path is swapped for GameUtil's saved path when needed.
     * Only an existing path goes on to checkFixAndStart.
     */
    private void continueResumeLogic() {
        GameUtil.getIntance().init(this);
        VersionManager.getInstance().init(context);
        final String libName = gameLib;
        AppLogger.log(TAG, String.format("ShortCutActivity/continueResumeLogic:thread(%s) mGameLib(%s) mAppInfo(%s) " +
                        "mUser(%s)",
                Thread.currentThread().getName(), gameLib, appInfo, user));
        if (appInfo != null) {
            // Both buttons of the non-cancelable VIP prompt finish the activity: the left one
            // opens MainActivity with shortcut=openLaunch, the right one the VIP page.
            if (!UserInfoHelper.getInstance().isVip(context)) {
                String tipsCancle = ResourceUtil2.getString(context, "me_login_tips_cancle");
                String vipExpire = ResourceUtil2.getString(context, "me_vip_expire_tips");
                String tipsPay = ResourceUtil2.getString(context, "me_login_tips_sure_pay");
                TipsDialog.Builder tipsBuilder = new TipsDialog.Builder(context);
                tipsBuilder.setMessage(vipExpire);
                tipsBuilder.setRightText(tipsPay);
                tipsBuilder.setLeftText(tipsCancle);
                tipsBuilder.setCancelable2(false);
                tipsBuilder.setLeftListener(new TipsDialog.ButtonClickListener() {
                    @Override
                    public void onClick3(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("shortcut", "openLaunch");
                        startActivity(intent);
                        finish();
                    }
                });
                tipsBuilder.setRightListener(new TipsDialog.ButtonClickListener() {
                    @Override
                    public void onClick3(View view, Dialog dialog) {
                        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.CLICK_DESKTOP_ICON_VIP_DIALOG);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        finish();
                        Intent intent = CommunityHelper2.createVipIntent(context);
                        startActivity(intent);
                    }
                });
                TipsDialog tipsDialog = tipsBuilder.build();
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.CLICK_DESKTOP_ICON);
                tipsDialog.show();
                return;
            }
            String path = appInfo.getPath();
            // A null path leaves the activity open with nothing further started.
            if (path != null) {
                String savePath = GameUtil.getIntance().getSavePath(libName);
                // The saved path wins when the current path is gone, or when it exists and
                // differs. Example: current path missing and saved path null make path null, which
                // leads to the already_removed toast.
                if (!PlatSdkHelper.isPathExists(context, path) || (savePath != null && PlatSdkHelper.isPathExists(context, savePath) && !path.equals(savePath))) {
                    path = savePath;
                }
                LogUtil2.d(TAG, "savePath:" + path + " PlatSdk.PLATFORM_NEW_VM: true");

                if (path != null && PlatSdkHelper.isPathExists(context, path)) {
                    checkFixAndStart();
                } else {
                    try {
                        // getIdentifier returns 0 when the string is missing, in which case no
                        // toast is shown; exceptions are ignored so the finish still happens.
                        int removedStringId = getResources().getIdentifier("already_removed", "string", getPackageName());
                        if (removedStringId != 0) {
                            Toast.makeText(this, getResources().getString(removedStringId), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    finish();
                }
            }

        } else {
            try {
                int removedStringId = getResources().getIdentifier("already_removed", "string", getPackageName());
                if (removedStringId != 0) {
                    Toast.makeText(this, getResources().getString(removedStringId), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
            finish();
        }
    }

    /**
     * Returns true when the launch may continue, which happens only when GSUtil.isInMainland is
     * true. Otherwise the first call adds a dimmed application window whose button finishes each
     * activity in ActivityStack, and each call returns false.
     */
    private boolean showOverlayView() {
        if (GSUtil.isInMainland(context)) {
            return true;
        }
        if (overlayView != null) {
            return false;
        }
        View contentView = ResourceUtil2.inflate(context, "dialog_available");
        TextView positive = (TextView) contentView.findViewById(ResourceUtil2.getId(this, "positive"));
        if (ThemeColors.isEnabled(context)) {
            positive.setTextColor(ThemeColors.primaryColor);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ActivityStack.getInstance().finishAll();
            }
        });
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Fixed 233 dp height, content width, centred, with 60 percent dimming behind it.
        layoutParams.height = DensityUtil.dp2px(context, 233f);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.6f;
        wm.addView(contentView, layoutParams);
        overlayView = contentView;
        return false;
    }

    /**
     * Reads the consent flag through reflection on InitHelper.getPrivacyAgreed(Context). Any
     * failure, including a null return that fails unboxing, keeps the default true, so a missing
     * helper does not block the launch.
     */
    private boolean isPrivacyAgreed() {
        boolean agreement = true;
        try {
            Class clazz = Class.forName("com.galtenor.kxqp.helper.InitHelper");
            Method getPrivacyAgreedMethod = clazz.getDeclaredMethod("getPrivacyAgreed", Context.class);
            getPrivacyAgreedMethod.setAccessible(true);
            Object value = getPrivacyAgreedMethod.invoke(null, this);
            agreement = (Boolean) value;
        } catch (Exception e) {
            Log.e(TAG, "error when check privacy:");
            e.printStackTrace();
        }
        return agreement;
    }

    /**
     * Shows the consent prompt through reflection on PermissionPromptUtil: getInstance,
     * show(Context), then setDismissListener, so the listener is attached after show. Any failure
     * logs, shows userinfo_error and never calls the listener, so checkOnResume does not continue.
     */
    private void showPermissionPrompt(final DialogInterface.OnDismissListener listener) {
        try {
            if (this.isFinishing()) return;
            Class clazz = Class.forName("com.galtenor.kxqp.ui.PermissionPromptUtil");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object permissionPromptUtil = getInstanceMethod.invoke(null);

            Method showMethod = clazz.getDeclaredMethod("show", Context.class);
            showMethod.setAccessible(true);
            showMethod.invoke(permissionPromptUtil, this);

            Method setDismissListenerMethod = clazz.getDeclaredMethod("setDismissListener", DialogInterface.OnDismissListener.class);
            setDismissListenerMethod.invoke(permissionPromptUtil, listener);
        } catch (Exception ex) {
            Log.e(TAG, "class：com.galtenor.kxqp.ui.PermissionPromptUtil has been modified");
            ex.printStackTrace();
            ToastUtil.show(context, context.getResources().getString(R.string.userinfo_error));
        }
    }

    /**
     * Created once and reused; updateInfo refreshes it before each show.
     */
    private LegalAlertDialog legalDialog;

    /**
     * Handles a restricted game type. An allowed game is started with animation through message 7;
     * otherwise the legal dialog is shown, its dismissal finishes the activity, and its action
     * decides between a native install and a start.
     */
    private void showLegalAlertDialog(final int type) {
        boolean allow = GameTypeHelper.getInstance().isLegalAllowed(appInfo.getAppPackageName(), context);
        LogUtil2.d("showLegalAlertDialog allow", "" + allow);
        if (allow) {
            Message message = handler.obtainMessage(7);
            message.obj = appInfo;
            message.arg1 = 1;
            handler.sendMessage(message);
        } else {
            if (legalDialog == null) {
                legalDialog = new LegalAlertDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), appInfo, type);
                legalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                legalDialog.setPositiveListener(new LegalAlertDialog.OnLegalActionListener() {
                    @Override
                    public void onAction(final int action, final GaltenorAppInfo info) {
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                boolean finish = false;
                                // Action 5, or any action with bit 0x10, asks for a native
                                // install. Example: 0x12 has the bit and takes this path; 4 only
                                // finishes; 3 queues message 7 to start.
                                if (action == 5 || (action & 0x10) == 0x10) {
                                    final String path = info.getPath();
                                    final String pkg = info.getAppPackageName();
                                    LogUtil2.d(TAG, "install to native: " + path + " appPackageName: " + pkg);
                                    GaltenorAppInfo item = info;
                                    // checkExportable true means the split install takes over and
                                    // its callback finishes; false falls through to the finish
                                    // below.
                                    finish = SplitInstallManager.checkExportable(item.getAppName(), path, pkg, context);
                                    if (finish) {
                                        LogUtil2.d(TAG, "2 need split apk install");
                                        ApkInstallUtil.installSplitApp(context, path, pkg, item.getAppName(), new InstallResultcallBack() {
                                            @Override
                                            public void onResult(boolean installSucceed) {
                                                if (!installSucceed) {
                                                    String callPackageStrId = ResourceUtil2.getString(context, "file_not_found");
                                                    Toast.makeText(context, callPackageStrId, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    GameTypeHelper.getInstance().onNativeInstalled(context, pkg, path, false);
                                                }
                                                finish();
                                            }
                                        });
                                    }

                                } else if (action != 4) {
                                    // The finish below does not cancel this queued message, so the
                                    // requested start still runs on the main looper.
                                    Message message = handler.obtainMessage(7);
                                    message.obj = legalDialog.getAppInfo();
                                    message.arg1 = 1;
                                    handler.sendMessage(message);
                                }
                                if (!finish) {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
            if (!legalDialog.isShowing()) {
                legalDialog.updateInfo(appInfo, type);
                legalDialog.show();
            }
        }
    }

    /**
     * Example: a start from confirmStartApp carries affinity 0; if launchGame defers it, message
     * 10 arrives with arg2 0 and comes here, so the retry uses -1.
     */
    public void startGame(GaltenorAppInfo appInfo, boolean showOptimalProxyToast) {
        launchGame(appInfo, showOptimalProxyToast, -1);
    }

    /**
     * Starts the game through PlatSdk.startAppNew once the warning check passes. With
     * showOptimalProxyToast true the start needs an available SDK and a non-s64 APK, otherwise it
     * is deferred 2.5 s as message 10, whose retry passes false and skips that test. Either start
     * path records launch times and statistics, builds login extras when the package needs
     * affinity, and reports two game-run events.
     */
    public void launchGame(final GaltenorAppInfo appInfo, final boolean showOptimalProxyToast, final int accountAffinity) {
        // 是否展示警告弹框
        WarnDialogHelper.checkWarnInfo(this, new WarnDialogHelper.BanCallback() {
            @Override
            public void onBanChecked(boolean isBan) {
                if (!isBan) {
                    Bundle extras;
                    PlatSdk platSdk = PlatSdk.getInstance();
                    context.getApplicationContext();
                    LogUtil2.d(TAG, "[" + appInfo.getPath() + "]");

                    if (showOptimalProxyToast) {
                        new File(GSUtil.getDataDir(context) + "/tmpSyncFile");
                        boolean s64System = GameUtil.isS64System(appInfo.getPath());
                        if (GameUtil.isSdkAvailable() && !s64System) {
                            GSUtil.prepareGameStart(context);
                            StatisticsManager2.getInstance().recordGameStart(context, appInfo.getAppPackageName());
                            // For com.android.vending only the first start time is written; a
                            // non-zero stored value is kept.
                            if ("com.android.vending".equals(appInfo.getAppPackageName())) {
                                // 预启动
                                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_google_pre_start");
                                if (sp.getLong("gp_first_start_time", Long.valueOf(0L)) == 0L) {
                                    sp.putLong("gp_first_start_time", System.currentTimeMillis());
                                }
                            }
                            // Login extras built from accountAffinity only for packages that need
                            // them; others get null.
                            extras = PluginUtil.needAffinityExtras(appInfo.getAppPackageName()) ? platSdk.buildLoginBundle(accountAffinity, context) :
                                    null;
                            Log.d(TAG, "NEW_GAME_ACC onCreate extras:startGame: " + extras);
                            SharedPrefsHelper.open(context, "sp_app_launch_time").putLong(appInfo.getAppPackageName(), System.currentTimeMillis());
                            GSUtil.recordGameLaunch(context, appInfo.getAppPackageName());
                            platSdk.startAppNew(context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), extras);
                            BiUploadHelper.getInstance().uploadGameRun(context, null, 2, appInfo);
                            BiUploadHelper.getInstance().uploadGameRun(context, null, 3, appInfo);
                        } else {
                            // removeMessages keeps at most one pending retry.
                            handler.removeMessages(10);
                            Message message = handler.obtainMessage(10);
                            message.obj = appInfo;
                            message.arg2 = accountAffinity;
                            handler.sendMessageDelayed(message, 2500L);
                        }
                    } else {
                        GSUtil.prepareGameStart(context);
                        StatisticsManager2.getInstance().recordGameStart(context, appInfo.getAppPackageName());
                        if ("com.android.vending".equals(appInfo.getAppPackageName())) {
                            // 预启动
                            SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_google_pre_start");
                            if (sp.getLong("gp_first_start_time", Long.valueOf(0L)) == 0L) {
                                sp.putLong("gp_first_start_time", System.currentTimeMillis());
                            }
                        }
                        extras = PluginUtil.needAffinityExtras(appInfo.getAppPackageName()) ? platSdk.buildLoginBundle(accountAffinity, context) :
                                null;
                        Log.d(TAG, "NEW_GAME_ACC onCreate extras:startGame2: " + extras);
                        GSUtil.recordGameLaunch(context, appInfo.getAppPackageName());
                        SharedPrefsHelper.open(context, "sp_app_launch_time").putLong(appInfo.getAppPackageName(), System.currentTimeMillis());
                        platSdk.startAppNew(context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), extras);
                        if (AbTestConfig.isGameOrderEnabled()) {
                            // 更新游戏排序数据
                            GameOrderRepo.INSTANCE.promoteGame(appInfo);
                        }
                        BiUploadHelper.getInstance().uploadGameRun(context, null, 2, appInfo);
                        BiUploadHelper.getInstance().uploadGameRun(context, null, 3, appInfo);
                    }
                }
            }
        });

    }


    /**
     * Chooses how the proxy is switched before launch, without waiting: a game-specific proxy via
     * selectOptimalProxy; with the new node store, switchOptimalProxy2 on an IO thread; otherwise
     * the optimal node in optimal mode or the saved city, and neither for restricted types.
     * Results come back as message 12.
     */
    private void prepareProxy(final GaltenorAppInfo appInfo) {
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        int type = gameTypeHelper.getMainType(appInfo.getAppPackageName());
        // A true result means the specific-proxy chain has taken over and nothing else runs.
        if (selectOptimalProxy(appInfo)) {
            return;
        }

        if (AbTestConfig.isNewAccNodeEnabled()) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "NEW_GAME_ACC onCreate extras:startGame: isCP_1 switchOptimalProxy " + appInfo.getAppPackageName());
                    switchOptimalProxy2(appInfo.getAppPackageName());
                }
            });
            return;
        }

        if (Boolean.valueOf(GSUtil.isOptimalNodeMode(context)) && !gameTypeHelper.isRestricted(type)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    switchOptimalProxy2(appInfo.getAppPackageName());
                }
            });
        } else if (!gameTypeHelper.isRestricted(type)) {
            switchProxyIfNeeded();
        }
    }

    /**
     * Returns true when the app's proxy area asks for a specific proxy, after starting
     * SpecificProxyInterceptor alone on an IO thread; on state 1 with a region it resolves the
     * region's city name and sends message 12. Returns false whenever the new node store is
     * enabled.
     */
    private boolean selectOptimalProxy(final GaltenorAppInfo info) {
        if (AbTestConfig.isNewAccNodeEnabled()) {
            return false;
        }

        AppRepository appRepository = AppRepository.getInstance(context);
        final AppExtraBean appExtra = appRepository.getAppExtra(info.getAppPackageName());
        AppAreaBean areaBean = appExtra != null ? JsonUtil.parseAppAreaBean(appExtra.getProxyArea()) : null;

        if (SpecificProxyFunction.isSpecificProxy(context, areaBean)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    Interceptor2.Request2 request = new Interceptor2.Request2.Builder()
                            .setContext(context.getApplicationContext())
                            .setAppExtra(appExtra)
                            .setAppInfo(info)
                            .setContext(context)
                            .build();
                    List<Interceptor2> interceptors = new ArrayList<>();
                    interceptors.add(new SpecificProxyInterceptor());
                    Interceptor2.Response2 response = new RealChain(interceptors, 0, request).proceed(request);
                    LogUtil2.d(TAG, "selectOptimalProxyBeforeStart:response = " + response);
                    if (response != null && response.getState() == 1) {
                        InterceptorChain.Response2 switchProxyResponse = response.getSwitchProxyResponse();
                        if (switchProxyResponse != null && switchProxyResponse.getGameConfigBean() != null) {
                            ReginBean reginBean = switchProxyResponse.getGameConfigBean();

                            String cityName = GSUtil.getCurrentCityName(context);
                            String cityConfig = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
                            List<CityBean> cityList = JsonUtil.parseCityBeans(cityConfig, true);
                            // The region id is matched against the cached city list to get a
                            // display name; with no match the current city name stays.
                            if (reginBean != null && !ListUtil.isEmpty(cityList)) {
                                for (CityBean cityBean : cityList) {
                                    if (TextUtils.equals(cityBean.getId(), reginBean.id)) {
                                        cityName = cityBean.getName();
                                        break;
                                    }
                                }
                            }

                            Message message = handler.obtainMessage(12);
                            message.obj = cityName;
                            message.arg1 = switchProxyResponse.getState();

                            // arg2 bit 0 decides whether message 12 shows a toast. Excluded
                            // packages force success with arg2 2 (no toast), apps not reported as
                            // 64-bit get 1, others 0; no network overrides with -3 and a toast.
                            // Example: an excluded package gives 2 & 1 = 0, so no toast.
                            boolean is64bitApp = GameTypeHelper.getInstance().is64bitApp(info.getAppPackageName(), context);
                            if (ProxyDelayService.excludedPackages.contains(info.getAppPackageName())) {
                                message.arg1 = 1;
                                message.arg2 = 2;
                            } else if (!is64bitApp) {
                                message.arg2 = 1;
                            }
                            if (!NetworkStateUtils.isNetworkAvailable(context)) {
                                message.arg1 = -3;
                                message.arg2 = 1;
                            }

                            handler.sendMessage(message);

                            GSUtil.notifyProxySwitched();
                        }
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Runs on an IO thread, switches to the optimal node for pkg and reports through message 12
     * with the same arg2 rules as selectOptimalProxy. With the new node store it needs a stored
     * country, else the default response and current city stay; otherwise it uses the app's login
     * and download areas and reports start and end analytics with the elapsed milliseconds.
     */
    private void switchOptimalProxy2(String pkg) {
        LogUtil2.d(TAG, "NEW_GAME_ACC switchOptimalProxy:" + pkg);
        String cityName = GSUtil.getCurrentCityName(context);
        InterceptorChain.Response2 response = new InterceptorChain.Response2.ResponseBuilder().build();
        ReginBean reginBean = null;

        if (AbTestConfig.isNewAccNodeEnabled()) {
            if (AccNodeStore.INSTANCE.getCountry(pkg) != null) {
                cityName = AccNodeStore.INSTANCE.getSelectedCity(pkg).getName();
                response = ProxyConfigHelper.getInstance(context).switchOptimalProxy(pkg, true, null, null, false);
                reginBean = response.getGameConfigBean();
            }
            LogUtil2.d(TAG, "switchOptimalProxy:cityName  " + cityName + " reginBean  " + response.getGameConfigBean());
        } else {
            AppRepository appRepository = AppRepository.getInstance(context);
            AppExtraBean appExtra = appRepository.getAppExtra(pkg);
            LoginAreaBean loginAreaBean = appExtra != null ? JsonUtil.parseLoginAreaBean(appExtra.getDArea()) : null;
            DownloadAreaBean downloadAreaBean = appExtra != null ? JsonUtil.parseDownloadAreaBean(appExtra.getXArea()) : null;
            long startTime = System.currentTimeMillis();
            String ipAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                    .getString("sp_key_config_vpn_ip_and_port", "");
            BiUploadHelper.getInstance().uploadSwitchProxy(context, "是", "发起切换", null, null, 0, null, null, null,
                    appInfo != null ? appInfo.appPackageName : null, null);
            response = ProxyConfigHelper.getInstance(context).switchOptimalProxy(pkg, true, loginAreaBean, downloadAreaBean, false);
            reginBean = response.getGameConfigBean();
            SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(reginBean, appInfo, response.getState());
            // 结束切换埋点
            BiUploadHelper.getInstance().uploadSwitchProxy(context, "是", "结束切换",
                    info.isSucceed, info.failureReason, (int) (System.currentTimeMillis() - startTime),
                    info.nodeId, info.nodeArea, info.nodeType, info.pkg, ipAndPort);
            String cityConfig = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
            List<CityBean> cityList = JsonUtil.parseCityBeans(cityConfig, true);
            if (reginBean != null && !ListUtil.isEmpty(cityList)) {
                for (CityBean cityBean : cityList) {
                    if (TextUtils.equals(cityBean.getId(), reginBean.id)) {
                        cityName = cityBean.getName();
                        break;
                    }
                }
            }
        }
        LogUtil2.d(TAG, "reginBean:" + reginBean);

        Message message = handler.obtainMessage(12);
        message.obj = cityName;
        message.arg1 = response.getState();
        LogUtil2.d(TAG, "switchOptimalProxy:state" + response.getState());
        boolean is64bitApp = GameTypeHelper.getInstance().is64bitApp(pkg, this.context);
        if (ProxyDelayService.excludedPackages.contains(pkg)) {
            message.arg1 = 1;
            message.arg2 = 2;
        } else if (!is64bitApp) {
            message.arg2 = 1;
        }
        if (!NetworkStateUtils.isNetworkAvailable(context)) {
            message.arg1 = -3;
            message.arg2 = 1;
        }

        // When the recent list need not change, arg1 becomes 2 but the message is not sent; only
        // notifyProxySwitched runs.
        if (!GameTypeHelper.getInstance().shouldUpdateRecent(context, pkg)) {
            message.arg1 = 2;
            GSUtil.notifyProxySwitched();
            return;
        }
        AppRepository appRepository = AppRepository.getInstance(context);
        final GaltenorAppInfo tempAppInfo = appRepository.getAppByPackage(pkg);
        if (tempAppInfo != null) {
            LogUtil2.d(TAG, String.format("MainFragment/switchOptimalProxy:thread(%s)  pkg = %s,apkFrom = %d", Thread.currentThread(), pkg, tempAppInfo.apkFrom));
            // Apps with apkFrom 2 get no message; unknown apps still get one.
            if (tempAppInfo.apkFrom != 2) {
                handler.sendMessage(message);
            }
        } else {
            handler.sendMessage(message);
        }
        GSUtil.notifyProxySwitched();
    }

    /**
     * Both branches call switchToCity under the same condition, so the specific-switch flag does
     * not change the outcome: the saved city is used only when the user has not chosen
     * disconnection and optimal mode is off.
     */
    private void switchProxyIfNeeded() {
        Boolean disConnect = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        if (Boolean.valueOf(SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean("sp_common_disposable_key_specific_switch_proxy", false))
                && !disConnect && !GSUtil.isOptimalNodeMode(context)) {
            switchToCity();
        } else if (!disConnect && !GSUtil.isOptimalNodeMode(context)) {
            switchToCity();
        }
    }

    /**
     * Picks the saved city index from the filtered city list and switches to it on ioAfterSerial;
     * a null list or an index at or beyond the size does nothing. Example: index 3 with 3 cities
     * skips the switch.
     */
    private void switchToCity() {
        String cityConfig = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
        List<CityBean> cityList = JsonUtil.filterCityList(context, JsonUtil.parseCityBeans(cityConfig, true));
        final int index = GSUtil.getCityIndex(context);
        if (cityList != null && (cityList.size() > index)) {
            final CityBean bean = cityList.get(index);
            ThreadPool.ioAfterSerial(new Runnable() {
                @Override
                public void run() {
                    switchProxyToCity(index, bean, true);
                }
            });
        }
    }

    /**
     * 切换加速地区
     *
     * @param index
     * @param bean
     */
    private void switchProxyToCity(int index, CityBean bean, boolean switchImmediately) {
        // A null bean or empty id returns before any state changes.
        if (bean == null || StringUtils.isEmpty(bean.getId())) {
            return;
        }

        // Clears the disconnect flag and saves the index first, then switches synchronously,
        // reports start and end analytics, and toasts the result through message 12 with arg2 1.
        // In optimal mode the toast names the optimal_node label instead of the city.
        String regionId = bean.getId();
        // 是否断开连接
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean("sp_disconnectioin", false);

        GSUtil.setCityIndex(context, index);

        String name = bean.getName();
        if (GSUtil.isOptimalNodeMode(context)) {
            name = ResourceUtil2.getString(context, "optimal_node");
        }

        long startTime = System.currentTimeMillis();
        String ipAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                .getString("sp_key_config_vpn_ip_and_port", "");
        // 发起切换
        BiUploadHelper.getInstance().uploadSwitchProxy(context, "是", "发起切换", null, null, 0, null, null, null,
                appInfo != null ? appInfo.appPackageName : null, null);
        int res = ProxyConfigHelper.switchProxy(context, regionId, true,
                appInfo != null ? appInfo.getAppPackageName() : null);
        SwitchProxyInfo info = ProxyConfigHelper.getSwitchProxyInfo(bean, appInfo, res);
        // 结束切换
        BiUploadHelper.getInstance().uploadSwitchProxy(context, "是", "结束切换",
                info.isSucceed, info.failureReason, (int) (System.currentTimeMillis() - startTime),
                info.nodeId, info.nodeArea, info.nodeType, info.pkg, ipAndPort);

        Message message = handler.obtainMessage(12);
        message.obj = name;
        message.arg1 = res;
        message.arg2 = 1;
        handler.sendMessage(message);
        GSUtil.notifyProxySwitched();
    }

    /**
     * Shows the feature animation window when the app has text features and that window is not up,
     * otherwise the plain loading animation if that is not up. When the feature window is already
     * showing, control falls through to the loading check.
     */
    private void startGameAnimation(String libName) {
        if (!StartAnimationWindow.isShowing()) {
            AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(libName);
            Log.d(TAG, "NEW_GAME_ACC startGameAnimation: appExtraBean != null && !CollectionUtil.isEmpty(appExtraBean.getTextFeatureList()) " + (appExtraBean != null && !ListUtil.isEmpty(appExtraBean.getTextFeatureList())));
            if (appExtraBean != null && !ListUtil.isEmpty(appExtraBean.getTextFeatureList())) {
                StartAnimationWindow.getInstance(context).show(libName, frameLayout, appExtraBean);
                return;
            }
        }
        if (!LoadingAnimHelper.isShowing()) {
            Log.d(TAG, "NEW_GAME_ACC startGameAnimation: " + libName);
            LoadingAnimHelper.getInstance(context).show(libName, frameLayout);
        }

    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            platHelper = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // The binder must be a PlatService.GaltenorPlatHelper, otherwise this cast throws
            // ClassCastException. The field is static, so it is shared by all instances.
            ShortCutActivity.platHelper = (PlatService.GaltenorPlatHelper) iBinder;
        }
    };

    private boolean waitingForService = false;

    private long startTime = 0;
    private boolean installing = false;

    /**
     * Main-looper handler for results from worker threads and for delayed steps; msg.what selects
     * the step, and obj, arg1 and arg2 carry the app, animation flag, affinity, proxy state or
     * path. getHandler exposes it to other classes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case 1: {
                    Log.d(TAG, "msg MSG_REINSTALL_FOR_NEW");
                    // obj is the APK path; a null path is ignored.
                    String path = (String) msg.obj;
                    if (path == null) {
                        break;
                    }
                    installInBackground(path);
                    break;
                }
                case 2:
                    Log.d(TAG, "msg MSG_START_APP");
                    if (appInfo != null) {
                        // onStartApp is empty; the start runs without animation (0).
                        onStartApp();
                        confirmStartApp(appInfo, 0);
                    }
                    break;
                case 5:
                    finish();
                    break;
                case 19: {
                    Log.d(TAG, "msg MSG_THIRD_PARTY_PAY_PLAT");
                    PayManager.handleThirdPartyPay((HashMap) msg.obj);
                    break;
                }
                case 8:
                    LoadingAnimHelper.getInstance(context).dismiss(frameLayout);
                    StartAnimationWindow.getInstance(context).dismiss(frameLayout);
                    break;
                case 9: {
                    // Like handleNewVersion, but reads the Bundle from getData, uses the plain
                    // isCheckVn key and the non-64 version code, and shows the dialog directly on
                    // the main thread.
                    Bundle extras = msg.getData();
                    String serverVersionCode = (String) extras.get("serverVersionCode");
                    Log.d(TAG, "serverVersionCode = " + serverVersionCode);
                    String showDialog = (String) extras.get("showDialog");
                    SharedPrefsHelper helper = SharedPrefsHelper.open(context, "download_sp");

                    if (!StringUtils.isEmpty(serverVersionCode)) {
                        ApkVersionInfo instance = ApkVersionInfo.getInstance(context);
                        Boolean isLarger = instance.isLarger(instance.getVersionCode(), Integer.parseInt(serverVersionCode));
                        helper.putBoolean("isNewVersion", isLarger.booleanValue());

                        String ckVn = helper.getString("isCheckVn", "");
                        String verName = extras.getString("verName");
                        boolean isSameVN = true;
                        if (!TextUtils.isEmpty(verName)) {
                            isSameVN = TextUtils.equals(ckVn, verName);
                        }

                        if (isLarger) {
                            Message message = handler.obtainMessage(10);
                            Log.d(TAG, "showDialog = " + showDialog + " verName: " + verName);
                            if (TextUtils.equals(showDialog, "2")) {
                                if (!isSameVN) {
                                    extras.putInt("tag", 0);
                                    message.obj = extras;
                                    showUpdateDialog(message);
                                }
                            } else if (TextUtils.equals(showDialog, "3")) {
                                extras.putInt("tag", 1);
                                message.obj = extras;
                                showUpdateDialog(message);
                            }
                            Intent newVersionIntent = new Intent();
                            newVersionIntent.setAction("HaveNewVersion");
                            newVersionIntent.putExtra("msg", "msg");
                            newVersionIntent.putExtra("showDialog", showDialog);
                            newVersionIntent.putExtra("from", "main");
                            context.sendBroadcast(newVersionIntent);
                        }
                        Intent intent = new Intent(context.getPackageName() + "refresh_updatedata");
                        context.sendBroadcast(intent);
                    } else {
                        helper.remove("isNewVersion");
                    }
                    break;
                }
                // Retries a start that launchGame deferred. obj must be an GaltenorAppInfo, and
                // the case ends after the start without running the case 7 code.
                case 10: {
                    try {
                        // The temporary sync file is removed before the retry; errors are only
                        // logged.
                        File file = new File(GSUtil.getDataDir(context) + "/tmpSyncFile");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final GaltenorAppInfo info = (GaltenorAppInfo) msg.obj;
                    if (info != null) {
                        boolean s64System = GameUtil.isS64System(info.getPath());
                        // arg2 above 0 is an account affinity and goes to launchGame. Otherwise
                        // startGame uses -1. false is passed as showOptimalProxyToast, so this
                        // retry takes the direct launchGame branch and is not deferred again.
                        if (msg.arg2 <= 0) {
                            startGame(info, false);
                        } else {
                            launchGame(info, false, msg.arg2);
                        }
                    }
                    break;
                }
                // 按启动游戏消息处理
                case 7:
                    LogUtil2.i(TAG, "handleMessage: " + msg.obj);
                    if (msg.obj != null) {
                        // arg1 is the animation flag passed to confirmStartApp;
                        // showLegalAlertDialog sends 1.
                        int result = msg.arg1;
                        final GaltenorAppInfo appInfo = (GaltenorAppInfo) msg.obj;
                        String pkg = appInfo.getAppPackageName();
                        LogUtil2.record("Open", "[" + appInfo.getAppName() + "/" + pkg + "]");
                        GameTypeHelper.getInstance().recordOpen(pkg, context);
                        confirmStartApp(appInfo, result);
                    }
                    break;
                case 11:
                    // arg2 above 0 is an account affinity; otherwise confirmStartApp uses 0.
                    if (msg.arg2 <= 0) {
                        confirmStartApp((GaltenorAppInfo) msg.obj, msg.arg1);
                    } else {
                        startGameWithAffinity((GaltenorAppInfo) msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 12:
                    /*切换结果判断*/
                    {
                        Context context = ShortCutActivity.this.context;
                        int res = msg.arg1;
                        String cityName = (String) msg.obj;
                        LogUtil2.d(TAG, "NEW_GAME_ACC handleMessage MSG_GP_CONNECTION_REGIN connectState " + res + " text  " + cityName);
                        String toastText = "";
                        // Any arg1 outside -3 to 1 leaves toastText empty.
                        if (res == -3) {
                            // 无网络
                            ResourceUtil2.getString(context, "no_boost_regin");
                            toastText = ResourceUtil2.getString(context, "net_unusable");
                        } else if (res == 1) {
                            ResourceUtil2.getString(context, "boost_regin");
                            // On success the toast names cityName plainly when no optimal city is
                            // known or it matches cityName; otherwise it uses the VIP or common
                            // special-proxy text. Example: optimal city A and cityName B shows the
                            // special-proxy text.
                            int index = GSUtil.getOptimalCityIndex(context);
                            String name = null;
                            if (index >= 0) {
                                name = GSUtil.getCityName(context, index);
                            }
                            if (TextUtils.isEmpty(name) || TextUtils.equals(name, cityName)) {
                                toastText = String.format(context.getString(R.string.boost_success), cityName);
                            } else {
                                int toastId = UserInfoHelper.getInstance().isVip(context)
                                        ? R.string.vip_optimal_special_proxy_content_toast
                                        : R.string.common_optimal_special_proxy_content_toast;
                                toastText = String.format(context.getString(toastId), cityName);
                            }
                        } else if (res == -2) {
                            cityName = ResourceUtil2.getString(context, "noconnection");
                            // 连接超时
                            ResourceUtil2.getString(context, "no_boost_regin");
                            toastText = ResourceUtil2.getString(context, "noconnection_success");
                        } else if (res == 0) {
                            // 切换加速节点失败
                            ResourceUtil2.getString(context, "no_boost_regin");
                            toastText = ResourceUtil2.getString(context, "boost_failure2");
                        } else if (res == -1) {
                            // 无需加速
                            ResourceUtil2.getString(context, "no_boost_regin");
                            toastText = ResourceUtil2.getString(context, "no_need_connect");
                        }
                        if (!TextUtils.isEmpty(cityName) && cityName.equals(ResourceUtil2.getString(context, "noconnection"))) {
                            ResourceUtil2.getString(context, "no_boost_regin");
                        }
                        // Only bit 0 of arg2 allows the toast; senders use 2 to suppress it.
                        if ((msg.arg2 & 0x1) == 0x1) {
                            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 13:
                    checkFixAndStart();
                    break;
                case 14: {
                    ToastUtil.show(context, "环境异常，请稍后重试");
                    Message finishMsg = handler.obtainMessage(8);
                    handler.sendMessage(finishMsg);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the app cache on a new thread and then triggers message 2, which starts the app
     * without animation. installing blocks overlapping runs, and removing pending message 2 keeps
     * a single start.
     */
    private void installInBackground(final String path) {
        if (installing) {
            return;
        }
        installing = true;
        new Thread() {
            @Override
            public void run() {
                PlatSdk.getInstance().makeAppCache(context, path, false, ShortCutActivity.user);
                installing = false;
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    boolean stateSaved = false;// 用于判断onSaveInstanceState是否调用过

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // showDownloadProgress checks this to skip its dialog after state has been saved; initView
        // clears it.
        stateSaved = true;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "hytest ondestroy");
        // Both registrations of downloadReceiver are undone together, and the flag cleared, only
        // when the receiver exists.
        if (receiverRegistered) {
            ApkDownloadCompleteReceiver registeredReceiver = downloadReceiver;
            if (registeredReceiver != null) {
                context.unregisterReceiver(registeredReceiver);
                receiverRegistered = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
            }
        }
        if (overlayView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(overlayView);
            overlayView = null;
        }
        if (helper != null) {
            helper.destroy();
        }
        // receiver is null when the activity ends before initView, as on the anti-addiction path.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        if (viewModel != null) {
            viewModel.getAntiAddictionInfo().removeObserver(antiAddictionObserver);
        }
        // languageViewModel is only created after onCreate found the app, so appInfo is non-null
        // whenever this runs.
        if (languageViewModel != null) {
            languageViewModel.getLanguagePackageInfo(appInfo.getAppPackageName()).removeObserver(languageObserver);
        }
    }

    @Override
    public void onBackPressed() {
        // On API 24 the task is first moved back and the finish is queued 100 ms later as message
        // 5; removeMessages keeps a single pending finish. super.onBackPressed runs whenever the
        // activity is not already finishing.
        if (!this.isFinishing()) {
            if (Build.VERSION.SDK_INT == 24) {
                this.moveTaskToBack(true);
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 100L);
            }
            super.onBackPressed();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Registers the download receiver once for the system download-complete broadcast and a local
     * .download.notify.state broadcast; then, for a non-empty path (the APK URL from the update
     * dialog), starts ApkInstallUtil.install and shows UpdateProgressDialog unless state was
     * saved. The dialog finishes the activity or goes home depending on needFinish.
     */
    protected void showDownloadProgress(String path, boolean install64) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // With install64 the receiver and dialog follow the assistant process package instead of
        // this one.
        String pkgName = install64 ? ArchCompatManager.getInstance(this).getProcessPackageName() : getPackageName();
        if (!receiverRegistered) {
            ApkDownloadCompleteReceiver newReceiver = downloadReceiver = new ApkDownloadCompleteReceiver(pkgName);
            receiverRegistered = true;
            context.registerReceiver(newReceiver, intentFilter);

            IntentFilter intentFilter2 = new IntentFilter(getContext().getPackageName() + ".download.notify.state");
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, intentFilter2);
        }


        if (!StringUtils.isEmpty(path) && path != null) {

            ApkInstallUtil.install(context, path, install64);

            String dialogPkgName = install64 ? ArchCompatManager.getInstance(this).getProcessPackageName() : getPackageName();
            if (!stateSaved) {
                UpdateProgressDialog.newInstance(dialogPkgName).setDismissListener(new UpdateProgressDialog.DismissListener() {
                    @Override
                    public void onDismissed(boolean needFinish) {
                        if (needFinish) {
                            finish();
                        } else {
                            goHome();
                        }
                    }
                }).show();
            }
        }

    }

    /**
     * The home intent brings up the launcher without finishing this activity.
     */
    public final void goHome() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Shows a RegionSelectDialog chosen by msg.what: 7 uses the image layout, 10 the update layout
     * with a Bundle obj, anything else no layout name. For what 10 the Bundle's tag picks optional
     * (0) or forced (non-zero). Back finishes the activity; the update negative button records or
     * clears the skip key and continues with checkLoginStatus.
     */
    private void showUpdateDialog(Message msg) {
        final int what = msg.what;
        String negative = null;
        String data = what == 7 ? "dialog_with_image" : what == 10 ? "dialog_update" : null;

        // Decides whether the show event is reported when the dialog appears.
        final boolean unusedFlag = ApkInstallUtil.shouldReportShow(msg, what);

        final RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), data);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Any back key event, not only key down, finishes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int position) {
                if (type == 10) {
                    Bundle bundle = (Bundle) message.obj;
                    // apkUrl is used as the install path by showDownloadProgress.
                    String url = bundle.getString("apkUrl");
                    boolean install64 = bundle.getShort("b64") == 1;
                    if (ApkInstallUtil.needGoHome(context)) {
                        goHome();
                    }
                    showDownloadProgress(url, install64);
                    StatisticsManager2.getInstance().report(context, 80000, "点击更新GameBox");
                }
                dialog.dismiss();
            }

            @Override
            public void onNegative(int type, Message message, int position) {
                if (type == 10 && message != null) {
                    Object obj = message.obj;
                    if (obj != null && obj instanceof Bundle) {
                        Bundle bundle = (Bundle) obj;
                        boolean checked = bundle.getBoolean("checkBox");
                        Log.d(TAG, "negativeClick: " + checked);
                        SharedPrefsHelper download_sp = SharedPrefsHelper.open(context, "download_sp");
                        // Ticking the box stores verName under the key hasNewVersion reads, so the
                        // same optional version is not offered again; unticking removes it.
                        String checkKey = "isCheckVn" + (bundle.getShort("b64") == 1 ? "_b64" : "");
                        if (checked) {
                            download_sp.putString(checkKey, bundle.getString("verName"));
                        } else {
                            download_sp.remove(checkKey);
                        }
                    }
                    checkLoginStatus();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (unusedFlag) {
                    StatisticsManager2.getInstance().report(context, 79000, "弹出更新GameBox弹框");
                }
            }
        });
        if (!dialog.isShowing()) {
            String message = "";
            String central;
            if (what == 10) {
                dialog.setCentered(true);
                central = ResourceUtil2.getString(context, "update_apk_now");
                negative = ResourceUtil2.getString(context, "update_apk_nocare");
                message = ((Bundle) msg.obj).getString("content");
            } else {
                central = "";
            }
            // show runs before the setters, so the type and texts are applied to a dialog already
            // on screen.
            dialog.show();
            dialog.setType(what);
            dialog.setResultMessage(msg);
            dialog.setMessage(message);
            dialog.updateDownloadButtons(true, central, negative);// 给dialog设置需要展示的内容
            if (what == 10) {
                Bundle extras = (Bundle) msg.obj;
                dialog.setScrollEnabled(true);
                int tag = extras.getInt("tag");
                Log.d(TAG, "showUpdateDialog: " + tag);
                // tag 0: optional update with checkbox, secondary button and cancel; any other
                // tag: forced, with none of those.
                dialog.setCheckBoxVisible2(tag == 0);
                dialog.setForceUpdate(tag != 0);
                dialog.setSecondaryVisible(tag == 0);
                dialog.setCancelEnabled(tag != 0 ? false : true);
                dialog.updateVersionInfo(extras);
            }
        }
    }

    /**
     * Only shows when context is an Activity; otherwise nothing happens and the flow waits.
     */
    private void showVerifyDialog(Context context, RealNameAuthenticationDialogUtil.VerifySubmitListener verifyrunnable, GaltenorAppInfo appInfo) {
        if (context instanceof Activity) {
            RealNameAuthenticationDialogUtil.getInstance().show((Activity) context, verifyrunnable, false, "快捷方式", appInfo);
        }
    }

    /**
     * Skips a finishing activity; htmlStyle is the isInTime value from the observer.
     */
    private void showVerifyDialogWithCallback(Context context, Runnable closeRunnable, RealNameAuthenticationDialogUtil.VerifySubmitListener verifyrunnable, GaltenorAppInfo appInfo, boolean htmlStyle) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            RealNameAuthenticationDialogUtil.getInstance().show((Activity) context, closeRunnable, verifyrunnable, "快捷方式", appInfo, htmlStyle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started from checkLoginStatus; after login only a VIP
        // continues the flow here.
        if (1 == requestCode && UserInfoHelper.getInstance().isVip(context)) {
            continueResumeLogic();
        }
    }

    /**
     * Reacts to patch download progress while autoSetLanguage is set. Status 0 or 1 clears the
     * flag; only a finished download (status 1) of a new-style patch (type 1) with a positive
     * version starts the game, without repeating the language step. Example: status 0 clears the
     * flag without starting.
     */
    private Observer<LanguagePackageInfo> languageObserver = new Observer<LanguagePackageInfo>() {
        @Override
        public void onChanged(LanguagePackageInfo languagePackageInfo) {
            LogUtil2.d(TAG, String.format("mLanguagePackageInfoObserver/onChanged:thread(%s)", Thread.currentThread().getName()));
            if (languagePackageInfo != null) {
                LogUtil2.i(TAG, "mLanguagePackageInfoObserver/languagePackageInfo: " + languagePackageInfo);
                if (languagePackageInfo.downloadStatus == 0 || languagePackageInfo.downloadStatus == 1) {
                    if (autoSetLanguage) {
                        autoSetLanguage = false;
                        LogUtil2.i(TAG, "mLanguagePackageInfoObserver/alreadyAutoSet: " + SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_pkg_language_has_auto_set_" + appInfo.getAppPackageName(), false));
                        if (languagePackageInfo.languageType == 1 && languagePackageInfo.downloadStatus == 1 && languagePackageInfo.languageVersion > 0) {
                            // 补丁安装结束，启动游戏
                            startAppGame(appInfo, 1, 0, false);
                        }
                    }
                }
            }
        }
    };

    private void onStartApp() {
    }
}

/*
 * Gates a game launch on the anti-addiction (real-name) check. apply wraps each launch request in
 * an ObservableSource whose subscribe either passes the request on with onNext at once or holds it
 * until the user acts in a dialog. When the switch in sp_config is on and the game is ready,
 * subscribe calls the server on the subscribing thread and then moves to the main thread to choose
 * one of four outcomes: continue, a verify-only dialog, a dialog with an extra
 * start-without-acceleration action, or continue after lifting a forbid. allowAccelerate and
 * forbidAccelerate share one sp_config set of package names whose acceleration is turned off, so a
 * game forbidden here is re-enabled only by a later verified path. On the failure paths the code
 * shows a toast and returns without signalling the observer at all.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AntiAddictionInfo;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用户实名认证Function
 */
public class AntiAddictionFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    /**
     * Hands the request to createAntiAddictionSource, so none of the checks run until the returned
     * source is subscribed.
     */
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return createAntiAddictionSource(request);
    }

    /**
     * Builds a cold source: every subscribe repeats the whole check, including the network call,
     * for the same request.
     */
    public ObservableSource<Interceptor2.Request2> createAntiAddictionSource(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(final Observer<? super Interceptor2.Request2> observer) {
                Log.d("LoginFunction", "subscribe: currentThread:" + Thread.currentThread());
                final Activity activity = request.getActivity();
                final GaltenorAppInfo appInfo = request.getAppInfo();
                // sp_config holds the feature switch read here as well as the
                // forbidden-acceleration set and the start-but-not-accelerate flag that are
                // written further down.
                SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(activity, "sp_config");
                boolean enable = sharedPreferences.getBoolean("sp_key_anti_addiction_system_switch", false);
                // && binds tighter than ||, so this reads (apk installed and obb installed) or the
                // package is enabled by the special-package A/B check; with the apk installed but
                // the obb missing, it passes only through the A/B check.
                boolean apkInstalled = appInfo.isApkInstalled() && appInfo.isObbInstalled() || AbTestCnHelper.INSTANCE.isSpecialPkgEnabled(appInfo.appPackageName);
                // The check runs only when isLy is not 1, the game is ready and the switch is on;
                // in every other case the final else passes the request through unchanged.
                if (appInfo.isLy != 1 && apkInstalled && enable) {
                    // Looks the package up in a copy of the cached game types. A missing entry or
                    // a null ext falls through to the check; an ext with bit 20 set (1 << 20 =
                    // 1048576) skips it.
                    GameType gameType = GameTypeHelper.getGameTypesCopy().get(appInfo.getAppPackageName());
                    //客户端不控制防沉迷
                    if (gameType != null && gameType.getExt() != null && (gameType.getExt() & 1 << 20) == 1 << 20) {
                        observer.onNext(request);
                        return;
                    }
                    //1,无网络则无法判断防沉迷
                    if (!NetworkStateUtils.isNetworkConnected(activity)) {
                        // Returns after the toast without onNext, so the launch goes no further.
                        ToastUtil.showToast(activity, R.string.network_disconnect_please_check, Toast.LENGTH_SHORT);
                        return;
                    }
                    // 2,后台要求请求防沉迷接口进行判断是否需要加速
                    //请求参数
                    Map<String, Object> params = new HashMap<>();
                    // Request body: user id, game package name and channel id.
                    params.put("rid", UserInfoHelper.getInstance().getUserId(activity));
                    params.put("pkg", appInfo.appPackageName);
                    params.put("aid", GameUtil2.getInstance().getAppChannel(activity));
                    Log.d("LoginFunction", "subscribe: requestBody:" + params);
                    ResponseCallExecutor<AntiAddictionInfo> responseCallExecutor = new ResponseCallExecutor<>(activity);
                    // Two 15000 ms values are passed to the API factory along with the base URL.
                    responseCallExecutor.setCall(
                            ApiManager.getInstance().createCustomApi(activity, 15000L, 15000L, "https://api.gamehub.example/").postParams(params));
                    // execute2 returns the response directly, so subscribe blocks here until the
                    // call ends; for that reason the UI work below is posted to the main thread.
                    final ResponseData<AntiAddictionInfo> responseData = responseCallExecutor.execute2();
                    Log.d("LoginFunction", "responseData: " + responseData);
                    //请求失败,服务器未知原因问题,请求服务器的时间与本地时间误差超过5分钟
                    if (responseData.code == 0) {
                        final AntiAddictionInfo antiAddictionInfo = responseData.data;
                        // These are read on the subscribing thread and captured by the success
                        // callbacks, which record the verified state.
                        final SharedPreferences userInfoPrefs = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        final UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                        // From here on, dialogs, toasts and onNext all run on the main thread.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // activity is typed Activity, so instanceof is false only when it
                                // is null. A finishing activity gets no UI, and the observer gets
                                // no signal.
                                if (activity instanceof Activity) {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    // Chooses between the two dialog branches below. When it is
                                    // true, even result 0 or 2 leads to the dialog that has the
                                    // start-without-acceleration action.
                                    final boolean allowStartGame = GSUtil.isAllowStartGame(activity);
                                    final LaunchViewModel viewModel = request.getViewModel();
                                    // Branch order: result 3 continues, re-enabling acceleration
                                    // if the user is verified. Result 0 or 2, unverified and not
                                    // allowStartGame, shows the verify-only dialog. Result 1 or
                                    // allowStartGame, unverified, shows the action dialog. Every
                                    // other case continues; for example, a verified user with
                                    // result 0 fails both dialog conditions and reaches the last
                                    // else.
                                    if (antiAddictionInfo.result == 3) {
                                        if (antiAddictionInfo.isVerified) {
                                            // Lifts a forbid left for this game by an earlier
                                            // start without acceleration.
                                            allowAccelerate(activity, appInfo.appPackageName);
                                        }
                                        observer.onNext(request);
                                    } else if ((antiAddictionInfo.result == 0 || antiAddictionInfo.result == 2)
                                            && !antiAddictionInfo.isVerified && !allowStartGame) {
                                        // Here the request is emitted only from the success path
                                        // of a submission; the listener's run() below is empty.
                                        showRealNameDialog(activity, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                                            @Override
                                            public void onSubmit(final String name, final String cardNumber, final ShowLuckyDrawBean luckyDrawBean) {
                                                // With no view model the submission does nothing and
                                                // the request is not emitted.
                                                if (viewModel != null) {
                                                    // The runnable runs after requestRealNameAuth
                                                    // succeeds. It matches the one in the next branch,
                                                    // except that here the BI content event is reported
                                                    // before the verified state is stored.
                                                    viewModel.requestRealNameAuth(name, cardNumber, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //隐藏窗口
                                                            RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                                            GSBaseActivity.hideKeyboard(activity);
                                                            // 用户认证系统，认证成功恢复默认标识
                                                            SharedPrefsHelper.open(activity, "sp_config").putBoolean2("sp_key_start_game_but_not_accelerate", false);
                                                            // Runs before onNext, so acceleration for this game
                                                            // is already restored when the chain continues.
                                                            AntiAddictionFunction.allowAccelerate(activity, appInfo.appPackageName);
                                                            String message = activity.getString(R.string.real_name_verify_success);
                                                            ToastUtil.showToast(activity, message);

                                                            BiSendContentEvent bi = new BiSendContentEvent();
                                                            bi.current_page = "启动页";
                                                            bi.content_type = "实名认证";
                                                            if (appInfo != null) {
                                                                bi.game_packagename = appInfo.appPackageName;
                                                                bi.set__items("game",appInfo.datafinder_game_id);
                                                            }
                                                            BiUploadHelper.getInstance().reportSendContentEvent(bi);

                                                            // Stores 1 through the encrypted-int helper in the
                                                            // USERINFO prefs captured above.
                                                            userInfoHelper.putEncryptedInt(userInfoPrefs, "USER_REAL_NAME_VERIFY", 1);// 实名认证状态置为已实名认证状态
                                                            RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(activity);
                                                            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                                            biEventDialogShow.current_page = "启动页";
                                                            biEventDialogShow.dialog_type = "toast";
                                                            biEventDialogShow.toast_name = message;
                                                            BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
                                                            RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(activity);


                                                            // When a lucky draw is offered, the request is
                                                            // emitted only once the mini-program dialog is
                                                            // cancelled; otherwise it is emitted at once. The
                                                            // cast requires the activity to be a
                                                            // FragmentActivity.
                                                            if (luckyDrawBean != null && luckyDrawBean.isShow()) {
                                                                DialogUtil.showMiniProgramDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager(),
                                                                        luckyDrawBean.getMiniProgramConfig(), biEventDialogShow.current_page, appInfo.appPackageName, new DialogInterface.OnCancelListener() {
                                                                            @Override
                                                                            public void onCancel(DialogInterface dialog) {
                                                                                observer.onNext(request);
                                                                            }
                                                                        });
                                                            } else {
                                                                observer.onNext(request);
                                                            }

                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void run() {
                                            }
                                        }, appInfo);
                                    } else if ((antiAddictionInfo.result == 1 || allowStartGame) && !antiAddictionInfo.isVerified) {
                                        // The runnable is the dialog's extra action. It sets the
                                        // start-but-not-accelerate flag, forbids acceleration for
                                        // this game and emits the request, so the game starts
                                        // unverified.
                                        showRealNameDialogWithAction(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                // This toast appears only when the branch was
                                                // entered through allowStartGame, not for result 1
                                                // on its own.
                                                if (allowStartGame) {
                                                    String allowString = activity.getString(R.string.no_acceleration_without_real_name);
                                                    ToastUtil.showToast(activity, allowString);
                                                }
                                                // Set to true before onNext; a later successful
                                                // verification resets it to false.
                                                SharedPrefsHelper.open(activity, "sp_config").putBoolean2("sp_key_start_game_but_not_accelerate", true);
                                                // Adds the package to the forbidden set and disables
                                                // it in ProcessManager; allowAccelerate undoes both
                                                // after a verified check.
                                                AntiAddictionFunction.forbidAccelerate(activity, appInfo.appPackageName);
                                                observer.onNext(request);
                                            }
                                        }, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                                            @Override
                                            public void onSubmit(final String name, final String cardNumber, final ShowLuckyDrawBean luckyDrawBean) {
                                                // Same success handling as in the verify-only
                                                // branch; here the verified state and the refresh
                                                // broadcast come before the BI events.
                                                if (viewModel != null) {
                                                    viewModel.requestRealNameAuth(name, cardNumber, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //隐藏窗口
                                                            RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                                            GSBaseActivity.hideKeyboard(activity);
                                                            // 用户认证系统，认证成功恢复默认标识
                                                            SharedPrefsHelper.open(activity, "sp_config").putBoolean2("sp_key_start_game_but_not_accelerate", false);
                                                            AntiAddictionFunction.allowAccelerate(activity, appInfo.appPackageName);
                                                            String message = activity.getString(R.string.real_name_verify_success);
                                                            ToastUtil.showToast(activity, message);
                                                            userInfoHelper.putEncryptedInt(userInfoPrefs, "USER_REAL_NAME_VERIFY", 1);// 实名认证状态置为已实名认证状态
                                                            RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(activity);

                                                            BiSendContentEvent bi = new BiSendContentEvent();
                                                            bi.current_page = "启动页";
                                                            bi.content_type = "实名认证";
                                                            if (appInfo != null) {
                                                                bi.game_packagename = appInfo.appPackageName;
                                                                bi.set__items("game", appInfo.datafinder_game_id);
                                                            }
                                                            BiUploadHelper.getInstance().reportSendContentEvent(bi);

                                                            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                                                            biEventDialogShow.current_page = "启动页";
                                                            biEventDialogShow.dialog_type = "toast";
                                                            biEventDialogShow.toast_name = message;
                                                            BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
                                                            RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(activity);

                                                            if (luckyDrawBean != null && luckyDrawBean.isShow()) {
                                                                DialogUtil.showMiniProgramDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager(),
                                                                        luckyDrawBean.getMiniProgramConfig(), biEventDialogShow.current_page, appInfo.appPackageName, new DialogInterface.OnCancelListener() {
                                                                            @Override
                                                                            public void onCancel(DialogInterface dialog) {
                                                                                observer.onNext(request);
                                                                            }
                                                                        });

                                                            } else {
                                                                observer.onNext(request);
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void run() {
                                            }
                                        }, appInfo, allowStartGame);
                                    } else {
                                        // Covers the remaining combinations, for example a
                                        // verified user with result 1 or any result outside 0 to
                                        // 3.
                                        if (antiAddictionInfo.isVerified) {
                                            allowAccelerate(activity, appInfo.appPackageName);
                                        }
                                        observer.onNext(request);
                                    }
                                }
                            }
                        });
                    } else {
                        // status means the user counts as adult, and allowStart means the game is
                        // set to be accelerated. The defaults (false, true) make every
                        // non-network, non-5xx error end in a toast with no onNext.
                        boolean status = false;
                        boolean allowStart = true;
                        // Unknown-host errors and socket timeouts stop the launch with a network
                        // error toast before either status or allowStart is looked at.
                        if (!TextUtils.isEmpty(responseData.msg) && (responseData.msg.contains("java.net.UnknownHostException")
                                || responseData.msg.contains("SocketTimeoutException"))) {
                            ToastUtil.showToast(activity, activity.getString(R.string.anti_addiction_get_info_network_error), Toast.LENGTH_LONG);
                            return;
                        } else if (responseData.code >= 500 && responseData.code < 600) {
                            if (UserInfoHelper.getInstance().isRealNameVerified(activity)) {
                                status = UserInfoHelper.getInstance().isUserRealNameAdult(activity);
                            } else {
                                status = UserInfoHelper.getInstance().isDeviceAdult(activity);
                            }
                            // A missing extra record leaves allowStart at true.
                            AppExtraBean appExtraBean = AppRepository.getInstance(activity).getAppExtra(appInfo.getAppPackageName());
                            if (appExtraBean != null) {
                                allowStart = appExtraBean.isAccelerate();
                            }
                        }
                        Log.d("LoginFunction", "status: " + status + "-" + allowStart);
                        // The launch continues only for an adult or for a game that is not
                        // accelerated. For example, code 503 with a minor and an accelerated game
                        // shows the message and stops.
                        if (allowStart && !status) {
                            // For TLS certificate failures the local clock is compared with the
                            // server time. A gap above 300000 ms shows the clock-error toast
                            // instead of the raw message.
                            if (responseData.msg != null && (responseData.msg.contains("Chain validation failed")
                                    || responseData.msg.contains("Certificate expired")
                                    || responseData.msg.contains("Unacceptable certificate"))) {
                                long serverTimeMillis = TimeUtil.getServerTimeMillis(activity);
                                //本地时间与服务器时间误差超过5分钟
                                if (Math.abs(System.currentTimeMillis() - serverTimeMillis) > 5 * 60 * 1000) {
                                    ToastUtil.showToast(activity, activity.getString(R.string.connect_server_local_time_error), Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtil.showToast(activity, responseData.msg, Toast.LENGTH_SHORT);
                                }
                            } else {
                                ToastUtil.showToast(activity, responseData.msg, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // During a 5xx error, an adult user or a non-accelerated game passes
                            // on without any real-name check.
                            observer.onNext(request);
                        }
                    }
                } else {
                    observer.onNext(request);
                }
            }
        };
    }


    /**
     * 取消禁止加速：禁止加速集合中含有此游戏包名且游戏需要加速时，恢复加速
     */
    public static void allowAccelerate(Context context, String gamePackageName) {
        // Reads the set written by forbidAccelerate; a null or empty set, or a package not in it,
        // returns at once. A package stays forbidden if its extra record is gone or no longer
        // accelerated.
        Set<String> set = SharedPrefsHelper.open(context, "sp_config").getStringSet("sp_key_forbidden_accelerate_game", null);
        if (set != null && set.size() > 0 && set.contains(gamePackageName)) {
            AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(gamePackageName);
            if (extraBean != null && extraBean.isAccelerate()) {
                // Re-enables the proxy first, then drops the package from the set, saves the set
                // and marks the game attribute true.
                ProcessManager.getInstance().enableProxy(gamePackageName);
                set.remove(gamePackageName);
                SharedPrefsHelper.open(context, "sp_config").putStringSet2("sp_key_forbidden_accelerate_game", set);
                GameAttributesHelper.getInstance().setAntiAddictionAccelerateValue(gamePackageName, true);
            }
        }
    }

    /**
     * 禁止加速游戏：停止该包名的加速，并记录到本地禁止加速集合
     */
    public static void forbidAccelerate(Context context, String gamePackageName) {
        // Only games whose extra record has acceleration on are touched; other games are never
        // added to the set, so allowAccelerate has nothing to undo for them.
        AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(gamePackageName);
        if (extraBean != null && extraBean.isAccelerate()) {
            ProcessManager.getInstance().disableApp(gamePackageName);
            Set<String> set = SharedPrefsHelper.open(context, "sp_config").getStringSet("sp_key_forbidden_accelerate_game", null);
            // The first forbidden game creates the set.
            if (set == null) set = new HashSet<>();
            set.add(gamePackageName);
            SharedPrefsHelper.open(context, "sp_config").putStringSet2("sp_key_forbidden_accelerate_game", set);
            GameAttributesHelper.getInstance().setAntiAddictionAccelerateValue(gamePackageName, false);
        }
    }

    /**
     * Shows the V2 dialog only for an Activity context, with false and the page name 启动页; the
     * caller has already checked isFinishing.
     */
    private void showRealNameDialog(final Context context, RealNameAuthenticationDialogUtil.VerifySubmitListener submitListener, GaltenorAppInfo appInfo) {
        if (context instanceof Activity) {
            RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogV2((Activity) context, submitListener, false, "启动页", appInfo);
        }
    }


    /**
     * If the activity is finishing, nothing is shown and the request is never emitted.
     */
    private void showRealNameDialogWithAction(final Context context, Runnable runnable, RealNameAuthenticationDialogUtil.VerifySubmitListener submitListener, GaltenorAppInfo appInfo, boolean allowStart) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            RealNameAuthenticationDialogUtil.getInstance().showRealNameDialog(activity, runnable, submitListener, "启动页", appInfo, allowStart);
        }
    }

}

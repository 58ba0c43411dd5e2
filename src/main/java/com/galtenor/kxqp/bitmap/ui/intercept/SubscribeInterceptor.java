/*
 * Handles a tap on an app entry that may need a reservation. Apps not flagged for reservation, or
 * whose online value is 3, go on to the next interceptor; all other apps are consumed here.
 * Depending on entry source, reservation state, a stored message-permission flag and login status,
 * it opens the detail page, shows a permission dialog, starts a login, or calls the reserve or
 * cancel endpoint. Network calls run on the IO pool. On success the app's state is updated on the
 * main thread and a SubscribeEvent is posted on RxBus so listeners can refresh.
 */
package com.galtenor.kxqp.bitmap.ui.intercept;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialog;
import com.galtenor.kxqp.bitmap.ui.SubscribeMessagePermissionDialog;
import com.galtenor.kxqp.bitmap.ui.googleplay.Interceptor2;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.community.ui.AppDetailActivity;

public class SubscribeInterceptor implements Interceptor2<GaltenorAppInfo> {

    /**
     * Bound to the main looper in the constructor, but nothing here posts to it; main-thread work
     * goes through ThreadPool.mainThread instead.
     */
    private Handler mUIHandler;
    private Context mContext;
    /**
     * Created on the first subscribe with that call's app info, then reused for every later app.
     */
    private SubscribeDialog mSubscribeDialog;
    /**
     * A new dialog replaces this one each time a permission dialog is shown.
     */
    private SubscribeMessagePermissionDialog mSubscribeMessagePermissionDialog;

    public SubscribeInterceptor(Context context) {
        this.mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public boolean intercept(Interceptor2.Chain<GaltenorAppInfo> node) {
        Log.d("SubscribeInterceptor", String.format("SubscribeInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        GaltenorAppInfo appInfo = node.getInfo();
        // Only apps with subscribe equal to 1 and online not equal to 3 are handled here; for any
        // other app the rest of the chain decides the result.
        if (appInfo.subscribe != 1 || appInfo.getOnline() == 3) {
            //无需预约处理，交给下一个拦截器
            return node.proceed(appInfo);
        }

        //点击该app需要进入详情页
        if (appInfo.entrance_from == 1) {
            // Entry source 1 skips all reservation logic and only opens the detail page, tagged
            // "mainPage".
            AppDetailActivity.start(mContext, appInfo.getAppPackageName(), "mainPage");
            return true;
        }

        //当前是否已经预约
        if (appInfo.getSubscribeState() == 0) {
            showSubscribeDialog(appInfo);
            StatisticsManager2.getInstance().reportUserAction(mContext, 155000, 2, "点击预约按钮进行op预约");
        } else {
            if (!UserInfoHelper.getInstance().getLoginStatus(mContext)) {
                //判断是否登录，没有则先登录
                login();
            } else {
                //取消预约
                requestUnSubscribe(appInfo);
            }
        }

        // Returning true without calling node.proceed ends the chain here.
        return true;
    }

    private void login() {
        RouterServices.accountRouter.invokeLogin(mContext);
    }

    /**
     * Static, so callers can reserve with their own dialog. On success, gameType picks the
     * statistics event: 0 reports action 3, 1 reports action 4, and other values report nothing.
     */
    public static void requestSubscribe(final Context context, final GaltenorAppInfo appInfo,
            final SubscribeDialog subscribeDialog, int gameType) {
        ThreadPool.io(() -> {
            CallExecutor<Object> executor = new CallExecutor<>(context);
            executor.setCall(
                    ApiManager.getInstance()
                            .getApiServiceV1(context, 15 * 1000, 15 * 1000, "https://gapi.gameservice.example/")
                            .userAppointment(appInfo.appId)
            );
            // execute runs synchronously, which is why the whole request sits inside
            // ThreadPool.io.
            ResponseData data = executor.execute();
            if (data.code == 1) {
                // The state change, event and dialog are UI-side work, so they are switched to the
                // main thread.
                ThreadPool.mainThread(() -> {
                    appInfo.setSubscribeState(1);
                    RxBus.getInstance().post(new SubscribeEvent(appInfo));
                    // The dialog shows unless this key holds exactly 1; a missing key defaults to
                    // 0, so the dialog shows.
                    int neverShowSubscribeSuccessDialog = SharedPrefsHelper.getInstance(context, "sp_subscribe_never_remind").getInt("sp_key_subscribe_never_remind", 0);
                    if (neverShowSubscribeSuccessDialog != 1) {
                        subscribeDialog.show();
                    }

                    //记录预约成功的游戏
                    SharedPrefsHelper.getInstance(context, "sp_config")
                            .putString(appInfo.appPackageName + "_sp_key_gp_game_op_subscribe_success", appInfo.appPackageName);


                    if (gameType == 0) {
                        StatisticsManager2.getInstance()
                                .reportUserAction(context, 155000, 3, "跳转gp后短信预约成功");
                    } else if (1 == gameType) {
                        StatisticsManager2.getInstance().reportUserAction(context, 155000, 4, "op预约成功提醒");
                    }
                });
            } else {
                ToastUtil.showToast(context, executor.getErrorMessage());
                LogUtil.d("SubscribeInterceptor", data.msg);
            }
        });
    }

    /**
     * Mirrors requestSubscribe but has no dialog and no statistics: on code 1 the state goes back
     * to 0 and a SubscribeEvent is posted.
     */
    private void requestUnSubscribe(final GaltenorAppInfo appInfo) {
        ThreadPool.io(() -> {
            CallExecutor<Object> executor = new CallExecutor<>(
                    mContext);
            executor.setCall(
                    ApiManager.getInstance().getApiServiceV1(mContext, 15 * 1000, 15 * 1000,
                            "https://gapi.gameservice.example/").cancelrAppointment(appInfo.appId)
            );
            ResponseData data = executor.execute();
            if (data.code == 1) {
                ThreadPool.mainThread(() -> {
                    appInfo.setSubscribeState(0);
                    RxBus.getInstance().post(new SubscribeEvent(appInfo));
                });
            } else {
                ToastUtil.showToast(mContext, executor.getErrorMessage());
                LogUtil.d("SubscribeInterceptor", data.msg);
            }
        });
    }

    /**
     * Called on return from the store's reservation flow. Logged-out users get the permission
     * dialog with a login message; logged-in users reserve with gameType 0.
     */
    public void showDialogBackFromGPSubscribe(GaltenorAppInfo appInfo) {
        if (!UserInfoHelper.getInstance().getLoginStatus(mContext)) {
            //判断是否登录，没有则先登录
            mSubscribeMessagePermissionDialog = new SubscribeMessagePermissionDialog(mContext, appInfo);
            mSubscribeMessagePermissionDialog.setLoginMessage("login_gp_for_op_subscribe");
            mSubscribeMessagePermissionDialog.show();
        } else {
            if (mSubscribeDialog == null) {
                mSubscribeDialog = new SubscribeDialog(mContext, appInfo);
            }
            requestSubscribe(mContext, appInfo, mSubscribeDialog, 0);
        }
    }

    /**
     * The stored message-permission flag is the first gate: until it equals 1, only the permission
     * dialog is shown and no request is made. Once it is set, logged-out users are sent to login
     * by entry source and logged-in users reserve with gameType 1.
     */
    private void showSubscribeDialog(GaltenorAppInfo appInfo) {
        SharedPrefsHelper spUtils = SharedPrefsHelper.getInstance(mContext, "sp_subscribe_never_remind");
        int agreeMessagePermission = spUtils.getInt("sp_key_subscribe_agree_message_permission", 0);
        if (agreeMessagePermission != 1) {
            mSubscribeMessagePermissionDialog = new SubscribeMessagePermissionDialog(mContext, appInfo);
            mSubscribeMessagePermissionDialog.show();
        } else {
            //判断是否登录，没有则先登录
            if (!UserInfoHelper.getInstance().getLoginStatus(mContext)) {
                switch (appInfo.entrance_from) {
                    case 2:
                        // Entry source 2 does not log in directly; it posts a LoginEvent with a
                        // flag string for a bus subscriber to act on.
                        RxBus.getInstance().post(new LoginEvent(appInfo, "login_op_message_from_ranking"));
                        break;
                    case 3:
                        // Login with a bundle needs an Activity; with any other Context this case
                        // does nothing.
                        if (mContext instanceof Activity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("flag",
                                    "login_op_message_from_detail");
                            RouterServices.accountRouter.invokeLoginWithBundle((Activity) mContext, 10003, bundle);
                        }
                        break;
                    default:
                        login();
                        break;
                }
            } else {
                if (mSubscribeDialog == null) {
                    mSubscribeDialog = new SubscribeDialog(mContext, appInfo);
                }
                requestSubscribe(mContext, appInfo, mSubscribeDialog, 1);
            }
        }
    }

    /**
     * Bus message asking for a login, carrying the app and a flag string that names where the
     * request came from.
     */
    public static class LoginEvent {
        private GaltenorAppInfo appInfo;
        private String msg;

        public LoginEvent(GaltenorAppInfo appInfo, String msg) {
            this.appInfo = appInfo;
            this.msg = msg;
        }

        public GaltenorAppInfo getAppInfo() {
            return appInfo;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Posted after a reserve or cancel succeeds, carrying the same app object whose state was just
     * changed.
     */
    public static class SubscribeEvent {
        private GaltenorAppInfo appInfo;

        public SubscribeEvent(GaltenorAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        public GaltenorAppInfo getAppInfo() {
            return appInfo;
        }
    }
}

/*
 * Takes apps marked for reservation out of the launch chain. Apps with subscribe 1 that are not on
 * online platform 3 never proceed: entries from the main page open the detail screen, unreserved
 * ones go through handleSubscribe, and reserved ones are cancelled by unsubscribe. Both subscribe
 * and unsubscribe call the server on the IO pool. unsubscribe, and subscribe when bindwx is
 * nonzero, then switch back to the main thread to set the state and post an AppInfoHolder on
 * RxBus. The nested classes are payloads for that bus.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.bean.BindWxInfo;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.AppInfoCallback;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialog;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;
import com.zero.support.core.ThreadUtils;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class SubscribeInterceptor implements Interceptor2<GaltenorAppInfo> {
    private Context context;
    private SubscribeDialog callback;
    private Handler handler;

    public SubscribeInterceptor(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d("SubscribeInterceptor", String.format("SubscribeInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        GaltenorAppInfo info = chain.getInfo();
        Log.d("SubscribeInterceptor", "intercept: appInfo:" + info);
        // Online value 3 is the one subscribe treats as Google Play, so such apps pass on even
        // with subscribe 1.
        if (info.subscribe == 1 && info.getOnline() != 3) {
            // entrance_from 1 only opens the detail screen and changes no reservation here.
            if (info.entrance_from == 1) {//main page
                AppDetailActivity.start(context, info.getAppPackageName(), "mainPage");
            } else if (info.getSubscribeState() == 0) {
                // State 0 means not reserved. The event is reported whether handleSubscribe
                // reserves at once or only routes to login.
                handleSubscribe(info);
                StatisticsManager2.getInstance().reportEvent(context, 155000, 2, "点击预约按钮进行op预约");
            } else {//取消预约
                // Cancelling needs real-name verification. Without it the user is sent to login
                // and nothing is cancelled.
                if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    login();
                    return true;
                }
                unsubscribe(info);
            }
            // Every subscribe-1 path returns true, so later interceptors never see these apps.
            return true;
        }
        return chain.proceed(info);
    }

    private void login() {
        RouterServices.accountRouter.invokeLogin(context);
    }

    /**
     * Same as the five-argument form with showPopupInWeixin false, so a bindwx 0 answer leads to
     * the add-friends dialog.
     */
    public static void subscribe(final Context context, GaltenorAppInfo info, final SubscribeDialog callback,
                                 final int source) {
        subscribe(context, info, callback, source, false);
    }

    /**
     * Returns at once while the work runs on the IO pool. info is read there and later on the main
     * thread, so it must stay valid until then.
     */
    public static void subscribe(final Context context, GaltenorAppInfo info, final SubscribeDialog callback,
                                 final int source, final boolean showPopupInWeixin) {
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        ThreadUtils.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is shown only for a live Activity context; other contexts get
                // no progress UI.
                if (context instanceof Activity && !loadingDialog.isShowing() && !((Activity) context)
                        .isFinishing()) {
                    String msg = context.getResources().getString(R.string.pull_info);
                    loadingDialog.showWithMessage(msg);
                }
            }
        });
        // Both network calls below block, which is why this body runs on the IO pool rather than
        // on the caller's thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {

                // For example, online 3 gives platform type 1 and config key gp_reservation; any
                // other value gives 2 and op_reservation.
                boolean isGPPlatform = info.getOnline() == 3;//GooglePlay
                int platformType;
                if (isGPPlatform) {
                    platformType = 1;
                } else {
                    platformType = 2;
                }
                ResponseCallExecutor<BindWxInfo> executor = new ResponseCallExecutor<>(context);
                ApiService ourPlayApi = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L,
                        "https://api.service.example/");
                executor.setCall(ourPlayApi.subscribeApp(info.appId, platformType));
                ResponseData<BindWxInfo> responseData = executor.execute2();
                String key;
                if (platformType == 1) {
                    key = "gp_reservation";
                } else {
                    key = "op_reservation";
                }
                boolean isWxFriends = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_is_sy_friends", false);
                // The Weixin guide config is fetched whatever the reservation result is. It is
                // used only when responseData has code 1 and data.
                Response<NewWxConfig> response = ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody
                        (key)).toTask().get();
                LogUtil2.d("SubscribeInterceptor", "run: requestSubscribe:" + responseData + " isGp   " +
                        platformType + " appInfo  " + info + " key  " + key + "  isWxFriends  " +
                        isWxFriends);
                // Code 1 is success; any other code only shows the server message.
                if (responseData.code == 1) {
                    final BindWxInfo bindInfo = responseData.data;
                    final WXconfig finalWXconfig;
                    if (bindInfo != null) {
                        // Null when the config response or its data is missing; the jump below
                        // then passes a null deeplink.
                        finalWXconfig = (response != null && response.getData() != null) ? response.getData()
                                .findNewWxConfig(key) : null;
                        // bindwx 0 leaves the subscribe state unchanged and guides the user to
                        // Weixin instead. That happens directly when showPopupInWeixin is set, and
                        // otherwise through the add-friends dialog.
                        if (bindInfo.bindwx == 0) {
                            if (showPopupInWeixin) {
                                // The popup info carries the source page only when fromPage is
                                // non-empty, plus button texts from PopupHelper.
                                PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                                if (!TextUtils.isEmpty(info.fromPage)) {
                                    popupInfo.currentPage = info.fromPage;
                                }
                                popupInfo.buttonName = PopupHelper.getSaveButtonText(context);
                                popupInfo.buttonFunction = PopupHelper.getActionText(context);
                                popupInfo.dialogName = "下载按钮点击引导私域弹窗";
                                // The Weixin jump is posted to the main thread after tracking
                                // parameters are added from the app id, package name and online
                                // value.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int appId = info != null ? info.appId : 0;
                                        String pkgName = info != null ? info.appPackageName : "";
                                        int online = info != null ? info.getOnline() : -1;
                                        PopupHelper.appendTrackParams(finalWXconfig, appId, pkgName, online);
                                        WeixinJumper.jumpWithConfig(context, bindInfo.appid, finalWXconfig != null
                                                ? finalWXconfig.deeplink : null, finalWXconfig, popupInfo);
                                    }
                                });
                            } else {//弹出弹窗让用户去加好友
                                SubscribeDialogHelper.showAddFriendsPopupDialog(context, info, finalWXconfig);
                            }
                        } else {
                            // A nonzero bindwx counts as reserved. On the main thread the state
                            // becomes 1, the holder event tells listeners, and the success dialog
                            // shows with bindInfo's assistant flag.
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    info.setSubscribeState(1);
                                    RxBus.getInstance().post(new AppInfoHolder(info));
                                    SubscribeDialogHelper.showSubscribeSuccessDialog(context, info, bindInfo
                                            .showAssistant());
                                }
                            });
                        }
                    } else {
                        // A success code without data is reported with the executor's error
                        // message.
                        ToastUtil.show(context, executor.getErrorMessage());
                        LogUtil2.d("SubscribeInterceptor", responseData.msg);
                    }
                } else {
                    ToastUtil.show(context, responseData.msg, 0);
                }
                // Posted after whichever branch above ran. It closes the loading dialog under the
                // same Activity checks that were used to show it.
                ThreadUtils.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof Activity && loadingDialog != null && loadingDialog
                                .isShowing() && !((Activity) context).isFinishing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels through a separate base URL. On code 1 the state goes back to 0 on the main thread
     * and the holder event is posted; otherwise the error is shown and the state is kept.
     */
    private void unsubscribe(final GaltenorAppInfo appInfo) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<Object> executor = new ResponseCallExecutor<>(context);
                ApiService ourPlayApi = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L,
                        "https://gapi.service.example/");
                executor.setCall(ourPlayApi.cancelSubscribe(appInfo.appId));
                ResponseData<Object> responseData = executor.execute2();
                if (responseData.code == 1) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            appInfo.setSubscribeState(0);
                            RxBus.getInstance().post(new AppInfoHolder(appInfo));
                        }
                    });
                } else {
                    ToastUtil.show(context, executor.getErrorMessage());
                    LogUtil2.d("SubscribeInterceptor", responseData.msg);
                }
            }
        });
    }

    /**
     * Does nothing for null. The reminder dialog appears only for apps still in state 0, with the
     * given callback.
     */
    public void showSubscribeDialog(GaltenorAppInfo appInfo, AppInfoCallback callback) {
        if (appInfo == null) {
            return;
        }
        if (appInfo.getSubscribeState() == 0) {
            SubscribeDialogHelper.showSubscribeReminderDialog(context, appInfo, callback);
        }
    }

    /**
     * Verified users reserve straight away with source 1. Others are routed by entrance_from: 3
     * opens login for result 10003 with a detail flag, but only from an Activity; 2 and 5 post a
     * SourcedAppInfo tagged with the ranking flag; anything else calls plain login. For example,
     * an unverified entry with entrance_from 5 reserves nothing here.
     */
    private void handleSubscribe(GaltenorAppInfo appInfo) {
        boolean realNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
        if (realNameVerified) {
            subscribe(context, appInfo, callback, 1);
            return;
        }
        switch (appInfo.entrance_from) {
            case 3:
                if (context instanceof Activity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "login_op_message_from_detail");
                    RouterServices.accountRouter.invokeLoginWithBundle((Activity) context, 10003, bundle);
                }
                break;
            case 5:
                RxBus.getInstance().post(new SourcedAppInfo(appInfo, "login_op_message_from_ranking"));
                break;
            case 2:
                RxBus.getInstance().post(new SourcedAppInfo(appInfo, "login_op_message_from_ranking"));
                break;
            default:
                login();
                break;
        }
    }

    /**
     * Bus event pairing an app with the login flag string chosen in handleSubscribe.
     */
    public static class SourcedAppInfo {
        private GaltenorAppInfo info;
        private String source;

        public SourcedAppInfo(GaltenorAppInfo info, String source) {
            this.info = info;
            this.source = source;
        }

        public GaltenorAppInfo getInfo() {
            return info;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Bus event posted on the main thread after a reservation state change, carrying the updated
     * app.
     */
    public static class AppInfoHolder {
        private GaltenorAppInfo info;

        public AppInfoHolder(GaltenorAppInfo info) {
            this.info = info;
        }

        public GaltenorAppInfo getInfo() {
            return info;
        }
    }

    /**
     * Holds one string value, set at construction.
     */
    public static class StringHolder {
        private String value;

        public StringHolder(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

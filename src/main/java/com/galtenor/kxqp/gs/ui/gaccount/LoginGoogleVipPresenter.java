/*
 * Fetches a Google-account action state and claims a gift from a backend, for a View2 that shows
 * the results. Each request is posted to a private background HandlerThread made in the
 * constructor, so requests run one at a time in posting order. Results go back through a
 * MainThreadExecutor, and view is checked for null both before and inside that hop. loadActions
 * clears the view and quits the looper, after which posted requests no longer run. A type-2 state
 * check that reports loginstate 2 also sets a preference flag that GoogleAccountLoginUploadHelper
 * reads.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.ui.account.SingleGaActionGetResult;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import okhttp3.FormBody;

public class LoginGoogleVipPresenter implements GaActionContract.Presenter{
    private GaActionContract.View2 view;
    private Context context;
    /**
     * Delivers results to the view; the request runnables declare a local named executor, so they
     * reach this field through LoginGoogleVipPresenter.this.
     */
    private final MainThreadExecutor executor;

    private Handler handler;

    public LoginGoogleVipPresenter(Context context, GaActionContract.View2 view) {
        this.context = context;
        this.view = view;
        // One thread per presenter instance; it keeps running until loadActions quits its looper.
        HandlerThread thread = new HandlerThread("LoginGAGetVipPresenter",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        executor = new MainThreadExecutor();
    }

    @Override
    public void initData() {
        // Type 0 takes the else branch of loadSingleAction, so the request goes out with type 0
        // and status 0.
        final int initType = 0;
        loadSingleAction(initType);
    }

    @Override
    public void loadSingleAction(int initType) {
        // Only initType 2 sends type 2 with status 1 and passes 2 as actionType, which is what
        // allows the flag to be stored; any other value, e.g. 1, sends type 0 and status 0 and
        // passes 1 through as actionType.
        if (initType == 2) {
            requestGoogleActionState(1, 2, initType);
        } else {
            requestGoogleActionState(0, 0, initType);
        }
    }

    /**
     * The form field "type" comes from the second parameter and the flag check uses the third; the
     * log line labels the second value initType.
     */
    private void requestGoogleActionState(int loginGoogleAccountStatus, int initType, int actionType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("LoginGAGetVipPresenter", "getLoginGoogleActionSate: loginGoogleAccountStatus:"
                                + loginGoogleAccountStatus + " initType:" + initType);
                ResponseCallExecutor<GaActionBean> executor = new ResponseCallExecutor<>(context);
                FormBody formBody = new FormBody.Builder()
                        .add("type", "" + initType)
                        .add("status", "" + loginGoogleAccountStatus)
                        .build();
                // A fresh API client is built per request, with both timeout arguments set to
                // 15000L.
                executor.setCall(ApiManager.getInstance()
                        .createCustomApi(context, 15000L, 15000L, "https://gapi.example/")
                        .getLoginGoogleActionState(formBody));
                ResponseData<GaActionBean> responseData = executor.execute2();
                LogUtil2.d("LoginGAGetVipPresenter", "getLoginGoogleActionSate responseData:" + responseData);
                // 登录谷歌以后如果获得的是登录成功, 则不再上传
                if (responseData != null && responseData.data != null) {
                    GaActionBean data = responseData.data;
                    // The flag is set only when the caller asked with type 2 and the server
                    // reports loginstate 2; the same key in sp_total_info stops
                    // GoogleAccountLoginUploadHelper from uploading.
                    if (actionType == 2 && data.loginstate == 2) {
                        SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info")
                                .putBoolean2("sp_key_login_google_account_upload", true);
                    }

                    // loginOP is set on the client from the real-name check and replaces whatever
                    // value the response carried.
                    data.loginOP = !UserInfoHelper.getInstance().isRealNameVerified(context);
                    if (view != null) {
                        LoginGoogleVipPresenter.this.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because loadActions may clear view between posting
                                // and running.
                                if (view != null) {
                                    view.showGaAction(data);
                                }
                            }
                        });
                    }
                } else {
                    // A null response or missing data reaches the view as showGaAction(null), so
                    // the view must accept null.
                    if (view != null) {
                        LoginGoogleVipPresenter.this.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.showGaAction(null);
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public void performAction(int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<SingleGaActionGetResult> executor = new ResponseCallExecutor<>(context);
                FormBody formBody = new FormBody.Builder()
                        .add("type", "" + type)
                        .build();
                executor.setCall(ApiManager.getInstance()
                        .createCustomApi(context, 15000L, 15000L, "https://gapi.example/")
                        .getGift(formBody));
                ResponseData<SingleGaActionGetResult> responseData = executor.execute2();
                LogUtil2.d("LoginGAGetVipPresenter", "getGift responseData:" + responseData);
                if (view != null) {
                    LoginGoogleVipPresenter.this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (responseData != null && responseData.data != null) {
                                // giftType is overwritten with the requested type before the data
                                // reaches the view; with a null response this step is skipped and
                                // the view gets null.
                                responseData.data.giftType = type;
                            }
                            if (view != null) {
                                view.showSingleGaAction(responseData != null ? responseData.data : null);
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void loadActions() {
        // 释放 View 并结束工作线程
        view = null;
        // Quitting ends the HandlerThread; queued requests that have not started are discarded and
        // later handler.post calls do nothing, so this presenter cannot be reused.
        handler.getLooper().quit();
    }

}

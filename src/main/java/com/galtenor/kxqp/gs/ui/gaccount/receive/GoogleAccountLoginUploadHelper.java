/*
 * Reports to a backend that a Google account login happened, until a stored flag says it was
 * recorded, and turns a GaActionBean into the GaltenorAppInfo entry for the login-or-buy VIP item.
 * A process-wide singleton holds the application context and a background HandlerThread that runs
 * upload requests in order. The upload sends type 2 with status 1 and sets
 * sp_key_login_google_account_upload in sp_total_info when data comes back;
 * LoginGoogleVipPresenter writes the same key, and either write stops later uploads.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import okhttp3.FormBody;

public class GoogleAccountLoginUploadHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GoogleAccountLoginUploadHelper instance;
    private Context context;
    private Handler handler;

    private GoogleAccountLoginUploadHelper(Context context) {
        if (this.context == null) {
            // The application context is kept, not the caller's context.
            this.context = context.getApplicationContext();
        }
        if (handler == null) {
            HandlerThread thread = new HandlerThread("GoogleAccountLoginUploadHeleper",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static GoogleAccountLoginUploadHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GoogleAccountLoginUploadHelper.class) {
                if (instance == null) {
                    // Only the context from the first call is used; later arguments are ignored.
                    instance = new GoogleAccountLoginUploadHelper(context);
                }
            }
        }
        return instance;
    }

    public void uploadGoogleAccountLogin(){
        // The flag is read on the caller's thread when the method is called, so two calls made
        // before the first request finishes both post a request.
        boolean uploadLogin = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info")
                .getBoolean("sp_key_login_google_account_upload", false);
        if (!uploadLogin) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ResponseCallExecutor<GaActionBean> executor = new ResponseCallExecutor<>(context);
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "" + 2)
                            .add("status", "" + 1)
                            .build();
                    executor.setCall(ApiManager.getInstance()
                            .createCustomApi(context, 15000L, 15000L, "https://gapi.example/")
                            .getLoginGoogleActionState(formBody));
                    ResponseData<GaActionBean> responseData = executor.execute2();
                    LogUtil2.d("GoogleAccountLoginUploadHeleper", "uploadGoogleAccountLogin responseData:" + responseData);
                    // Any non-null data counts as uploaded, whatever its state fields; a failed or
                    // empty response leaves the flag false so the next call tries again.
                    if (responseData != null && responseData.data != null) {
                        SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info")
                                .putBoolean2("sp_key_login_google_account_upload", true);
                    }
                }
            });
        }
    }

    public static GaltenorAppInfo buildGoogleVipAppInfo(GaActionBean action) {
        // action must be non-null, since its fields are read without a check.
        GaltenorAppInfo galtenorAppInfo = new GaltenorAppInfo();
        galtenorAppInfo.setAppPackageName("login_or_buy_google_get_vip");
        galtenorAppInfo.virtual_DisPlay_Icon_Type = 4;
        // Traced cases: showSate 1 with loginstate 1 or buyState 1 gives 2 (loginstate 1 with
        // buyState 2 gives 2 because the first branch wins); showSate 1 with both 2 gives 0;
        // showSate 1 with both 0 gives 1; any other mix, such as loginstate 2 with buyState 0, or
        // showSate other than 1, stays 0.
        int addMenu = 0; // 默认啥也不干
        if (action.showSate == 1 && (action.loginstate == 1
                || action.buyState == 1)) {
            addMenu = 2;
        } else if (action.showSate == 1 && action.loginstate == 2 && action.buyState == 2) {
            // 保持默认值

        } else if (action.showSate == 1 && action.loginstate == 0 && action.buyState == 0) {
            addMenu = 1;
        }
        galtenorAppInfo.googleLoginActionState = addMenu;
        return galtenorAppInfo;
    }
}

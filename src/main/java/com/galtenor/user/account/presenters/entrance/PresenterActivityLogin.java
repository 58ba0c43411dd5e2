/*
 * Asks the server on a private background thread whether password-free login is available, stores
 * the answer as a boolean in shared preferences and reports it to a listener on the main thread.
 * The constructor starts the worker thread, getFreePwdLoginStatus queues one request on it, and
 * onDestroy stops it. Each request that runs ends in exactly one callback: onSuccess when the
 * decoded reply has status 1, and onFailed in every other case.
 */
package com.galtenor.user.account.presenters.entrance;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.user.account.ContractUser;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.user.account.manager.ApiManager;
import com.galtenor.user.account.util.PwdFreeLoginUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PresenterActivityLogin implements ContractUser.IPresenterActivityLogin {

    private static final String TAG = "PresenterActivityLogin";

    /**
     * Handler on the worker thread's looper; every request is posted here, so requests run one at
     * a time in the order they were queued.
     */
    private Handler mWorkHandler;

    public PresenterActivityLogin() {
        HandlerThread handlerThread = new HandlerThread("PresenterActivityLogin", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    public void onDestroy() {
        // Looper.quit drops queued requests without running them, so their listeners are never
        // called; anything posted after this is not run either.
        mWorkHandler.getLooper().quit();
    }

    public void getFreePwdLoginStatus(final Context context, final PwdFreeLoginUtil.StatusListener listener) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Call<ResponseData<String>> request = ApiManager.getInstance().getApiServiceV1(context, 30000L, 30000L, "https://gapi.example/").getFreePwdLoginStatus();
                    Response<ResponseData<String>> response = request.execute();
                    ResponseData<String> dataResponseData = null;
                    // A failed HTTP status or a null body skips decoding and falls through to the
                    // failure report at the end.
                    if (response.isSuccessful() && response.body() != null) {
                        //decrypt
                        dataResponseData = response.body();
                        // The data field arrives encoded and is turned back into JSON text with a
                        // fixed key and UTF-8 before parsing.
                        String rawResponse = AesUtil.xorTransform(dataResponseData.data, "AES_KEY_PLACEHOLDER", "utf-8");

                        JSONObject jsonObject = new JSONObject(rawResponse);
                        // A missing or non-numeric status reads as 0, so only an explicit 1 counts
                        // as success; for example {"status":2} ends in onFailed.
                        int status = jsonObject.optInt("status", 0);
                        if (status == 1) {
                            // The preference write is issued before the listener is called, and
                            // both happen on the main thread.
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPrefsHelper.getInstance(context, "sp_key_free_pwd_login_status").putBoolean("sp_key_free_pwd_login_status", true);
                                    listener.onSuccess();
                                }
                            });
                            // Returning here keeps the fall-through failure report below from also
                            // firing.
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "run: " + e.toString());
                    e.printStackTrace();
                    // Network, decoding and JSON exceptions all end as a stored false and
                    // onFailed.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsHelper.getInstance(context, "sp_key_free_pwd_login_status").putBoolean("sp_key_free_pwd_login_status", false);
                            listener.onFailed();
                        }
                    });
                    return;
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper.getInstance(context, "sp_key_free_pwd_login_status").putBoolean("sp_key_free_pwd_login_status", false);
                        listener.onFailed();
                    }
                });
            }
        });
    }
}

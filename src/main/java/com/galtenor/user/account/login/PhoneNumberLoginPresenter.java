/*
 * Runs a phone-number login that fetches a taskId with getSimCardMessage and then polls
 * telecomLogin every 500 ms while the server answers 1111, reporting to a StringCallback on the
 * main thread. loginWithPhoneNumber resets timedOut and timerStarted and bumps loginAttempt before
 * starting. The first 1111 reply launches a 30-second timeoutTask that ends polling for that
 * attempt. A code-1 login sends the uinfo JSON to onFailure, while showMessage sends every error
 * text, and the timeout, to onSuccess.
 */
package com.galtenor.user.account.login;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.util.PwdFreeLoginUtil;
import com.galtenor.user.account.AccountCallbacks.StringCallback;
import com.galtenor.user.account.BindViewContract;
import com.galtenor.user.account.R;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.data.PhoneCard;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberLoginPresenter implements BindViewContract {
    private Context context;
    private StringCallback view;

    public volatile boolean timedOut = false;
    public volatile boolean timerStarted = false;
    /**
     * Bumped on each login; a timer sets timedOut only if the value it captured is still current.
     * For example, a timer captures 2, the user starts again so the value becomes 3, and the old
     * timer does nothing.
     */
    private volatile int loginAttempt = 0;

    public PhoneNumberLoginPresenter(Context context, StringCallback phoneNumberLoginView) {
        this.context = context;
        this.view = phoneNumberLoginView;
    }

    @Override
    public void initData() {
    }

    public void loginWithPhoneNumber(final String phoneNumber) {
        // Incrementing before the flags are cleared makes any timer still sleeping from the last
        // attempt stale.
        loginAttempt++;
        timedOut = false;//重置超时重试状态
        timerStarted = false;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                DebugLog.logDebug("PresenterPhoneNumberLogin", "tryLogin/currentTimeSecret:"
                        + AesUtil.encryptString(currentTime + "") + " currentTime:" + currentTime);

                FormBody body = new FormBody.Builder()
                        .add("phoneNum", phoneNumber).build();

                ResponseData<PhoneCard> responseData = new ResponseData();
                retrofit2.Response<ResponseData<PhoneCard>> response = null;

                try {
                    response = com.galtenor.user.account.api2.ApiManager2.getInstance().createApiService(context, 30000L, 30000L, "https://api.gamebox.example/").getSimCardMessage(body).execute();
                    if (response.isSuccessful()) {
                        responseData = response.body();
                    } else {
                        responseData.msg = response.message();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PresenterPhoneNumberLogin", "UpdateManager/getWePlayData:" + e.toString());
                    responseData.msg = e.toString();
                }
                // response is null only when the request threw, and that case is shown as the
                // generic server-exception string.
                if (response == null) {
                    showMessage(context.getString(R.string.account_server_exception));
                } else {
                    if (responseData.data != null) {
                        String taskId = responseData.data.taskId;
                        // A code other than 1 shows the server's msg, where AccountInputPresenter
                        // calls onFailed instead.
                        if (responseData.code == 1) {
                            startSimLogin(taskId, phoneNumber);
                        } else {
                            showMessage(responseData.msg);
                        }
                    } else {
                        showMessage(context.getString(R.string.account_server_exception));
                    }
                }
            }
        });
    }

    /**
     * Builds the same signed body and makes one telecomLogin call per poll as the account input
     * flow does, but it has no once-only counter. Each timed-out 1111 reply shows the timeout text
     * and stops polling.
     */
    private void startSimLogin(final String taskId, final String phoneNumber) {
        long currentTime = System.currentTimeMillis();
        DebugLog.logDebug("PresenterPhoneNumberLogin", "tryLogin/currentTimeSecret:"
                + AesUtil.encryptString(currentTime + "") + " currentTime:" + currentTime);

        final String phoneNum = phoneNumber;
        String signed = "SIGN_SALT_PLACEHOLDER_" + taskId + "_" + phoneNum + "_simlogin";
        String sign = PwdFreeLoginUtil.encryptMd5(signed);

        FormBody body = new FormBody.Builder()
                .add("phoneNum", phoneNum)
                .add("taskId", taskId)
                .add("sign", sign).build();
        Response<String> simLoginResponse = ApiManager2.create(AccountApi.class).telecomLogin(body).execute().getResult();
        if (1 == simLoginResponse.getCode()) {//登陆成功
            String result = AesUtil.xorTransform(simLoginResponse.getData(), "RESPONSE_KEY_PLACEHOLDER", "utf-8");
            // info stays empty if the decoded text has no uinfo or is not JSON.
            String info = "";
            try {
                JSONObject uinfo = new JSONObject(result).optJSONObject("uinfo");
                if (uinfo != null) {
                    info = uinfo.toString();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            final String finalInfo = info;
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    view.onFailure(finalInfo);
                }
            });
        } else if (1111 == simLoginResponse.getCode()) {
            // The 30 s window starts at the first 1111 reply of this attempt.
            if (!timerStarted) {
                timerStarted = true;
                ThreadPool.io(timeoutTask());
            }
            // At 500 ms per retry, at most about 60 polls fit before the timer sets timedOut.
            if (!timedOut) {
                retrySimLogin(taskId, phoneNum);
            } else {
                showMessage("超时");
            }
        } else {
            String message = simLoginResponse.getMessage();
            // A non-null getError means the request itself failed and is shown as the generic
            // server string; otherwise the server's own message is shown.
            if (simLoginResponse.getError() != null) {
                showMessage(context.getString(R.string.account_server_exception));
            } else {
                showMessage(message);
            }
        }
    }

    /**
     * Every status text, errors included, is delivered through onSuccess on the main thread.
     */
    public void showMessage(final String message) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                view.onSuccess(message);
            }
        });
    }

    /**
     * A nested call on the current worker, so polls run one after another; an interrupt during the
     * sleep stops polling without any message.
     */
    public void retrySimLogin(final String taskId, final String phoneNum) {
        try {
            Thread.sleep(500);//停留半秒
            startSimLogin(taskId, phoneNum);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures loginAttempt when it is called. After 30 s the task sets timedOut only if no newer
     * login has started; an interrupt leaves timedOut false.
     */
    public Runnable timeoutTask() {
        final int attempt = loginAttempt;
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 30);//停留30秒
                    if (attempt == loginAttempt) {
                        timedOut = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}

/*
 * Drives several account login flows and reports each outcome to an AccountEventListener: a login
 * from a prepared form body, a login from a code passed to wxLogin, and a phone-number login that
 * keeps polling while the server answers 1111. Network calls run inside ThreadPool.io runnables,
 * and listener callbacks are posted through ThreadPool.mainThread. The phone flow shares timedOut,
 * timerStarted, timeoutCount and loginSession between the polling loop and a separate 30-second
 * timer task. loginWithPhoneNumber resets all four before each attempt, so a timer left over from
 * an earlier attempt cannot end the current one.
 */
package com.galtenor.user.account.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.util.PwdFreeLoginUtil;
import com.galtenor.user.account.AccountCallbacks.AccountEventListener;
import com.galtenor.user.account.PasswordViewContract;
import com.galtenor.user.account.R;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.data.PhoneCard;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.google.gson.Gson;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.task.Response;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInputPresenter implements PasswordViewContract {
    private Context context;
    private AccountEventListener view;

    /**
     * Set by the timer task 30 s after the first 1111 reply; once true, the next 1111 reply stops
     * polling instead of retrying.
     */
    public volatile boolean timedOut = false;
    /**
     * Makes startSimLogin submit the timer task only on the first 1111 reply of a phone login
     * attempt.
     */
    public volatile boolean timerStarted = false;
    /**
     * Counts polls that saw the timeout; only the poll that raises it to 1 posts onFailed and the
     * timeout status, so a timeout is reported once per attempt.
     */
    public AtomicInteger timeoutCount = new AtomicInteger(0);
    /**
     * Bumped on each phone login; timeoutTask captures the value and sets timedOut only if it is
     * still current. For example, a timer captures 3, the user starts again so the value becomes
     * 4, and the old timer then leaves timedOut alone.
     */
    private final AtomicInteger loginSession = new AtomicInteger(0);

    public AccountInputPresenter(Context context, AccountEventListener inputView) {
        this.context = context;
        this.view = inputView;
    }

    @Override
    public void initData() {
    }

    /**
     * Sends the prepared body to login, passes the raw reply through AesUtil.xorTransform with the
     * fixed key, and maps uinfo.flag to a callback: 1 gives onRetry, 2 gives onReady, 3 gives
     * onClose or onReload depending on isset_pwd, 4 gives onDismiss, and anything else gives
     * onRetry.
     */
    public void loginWithBody(RequestBody requestBody) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> response = ApiManager2.create(AccountApi.class).login(requestBody)
                        .execute().getResult();// HTTP 请求接口

                DebugLog.logDebug("PresenterInputAccount", "tryLogin/rawResponse:" + response.getData());

                String rawResponse = response.getData();

                // 主线程处理数据
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty reply means there is nothing to decode, so it is treated
                        // as a retry.
                        if (TextUtils.isEmpty(rawResponse)) {
                            view.onRetry();
                        } else {
                            try {
                                String decrypt = AesUtil.xorTransform(rawResponse, "RESPONSE_KEY_PLACEHOLDER", "utf-8");
                                Log.d("PresenterInputAccount", "tryLogin/decrypt:" + decrypt);

                                // If uinfo is absent, userInfo is null and the optInt call below
                                // throws; the catch turns that, and any malformed JSON, into
                                // onRetry.
                                JSONObject json = new JSONObject(decrypt);
                                JSONObject userInfo = json.optJSONObject("uinfo");

                                // optInt yields 0 for a missing key, so a missing flag falls to
                                // the default branch and a missing isset_pwd counts as 0.
                                int flag = userInfo.optInt("flag");
                                int pwdSet = userInfo.optInt("isset_pwd");

                                switch (flag) {
                                    case 1:
                                        view.onRetry();
                                        break;
                                    case 2:
                                        view.onReady();
                                        break;
                                    case 3:
                                        // With flag 3, isset_pwd 0 (including missing) leads to
                                        // onClose; any other value leads to onReload.
                                        if (pwdSet == 0) {
                                            view.onClose();
                                        } else {
                                            view.onReload();
                                        }
                                        break;
                                    case 4:
                                        view.onDismiss();
                                        break;
                                    default:
                                        view.onRetry();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.onRetry();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the code to checkWechatInfo and dispatches on the top-level code field; unlike
     * loginWithBody, the content is parsed as plain JSON with no xorTransform step.
     */
    public void wxLogin(final String code) {
        // 请求服务器登录
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<RawContent> response = ApiManager2.create(AccountApi.class).checkWechatInfo(code).execute().getResult();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        String rawResponse = null;
                        // getData is only read on success, so a failed request leaves rawResponse
                        // null and ends in onRetry.
                        if (response.isSuccess()) {
                            rawResponse = response.getData().getContent();
                        }
                        if (TextUtils.isEmpty(rawResponse)) {
                            view.onRetry();
                        } else {
                            try {
                                Log.d("PresenterInputAccount", "tryWxLogin: rawResponse = " + rawResponse);
                                JSONObject jsonObj = new JSONObject(rawResponse);
                                int status = jsonObj.optInt("code");
                                // If data is missing, statusObj is null and cases 1 and 5 throw
                                // into the catch, which calls onRetry.
                                JSONObject statusObj = jsonObj.optJSONObject("data");
                                switch (status) {
                                    case 1:
                                        // Code 1 hands the whole data object to onNotice as a JSON
                                        // string.
                                        String name = statusObj.toString();
                                        view.onNotice(name);
                                        break;
                                    case 5:
                                        // Code 5 needs a non-empty open_id to call onPair;
                                        // wx_nickname may be empty, because optString returns an
                                        // empty string for a missing key.
                                        String open_id = statusObj.optString("open_id");
                                        String wx_nickname = statusObj.optString("wx_nickname");
                                        if (!TextUtils.isEmpty(open_id))
                                            view.onPair(open_id, wx_nickname);
                                        else {
                                            Log.d("PresenterInputAccount", "tryWxLogin:微信登陆失败  open_id = " + open_id);
                                            view.onRetry();
                                        }
                                        break;
                                    // Codes 0, 2, 3 and 4 differ from the default branch only by
                                    // the log line.
                                    case 0:
                                    case 2:
                                    case 3:
                                    case 4:
                                        Log.d("PresenterInputAccount", "tryWxLogin:微信登陆失败  code = " + status);
                                        view.onRetry();
                                        break;
                                    default:
                                        view.onRetry();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.onRetry();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a phone-number login: it resets the shared timeout state, asks getSimCardMessage for
     * a taskId on a worker, and then polls startSimLogin with that taskId.
     */
    public void loginWithPhoneNumber(final String phoneNumber) {
        // Bumping the session before the flags are cleared makes any timer still sleeping from an
        // earlier call stale.
        loginSession.incrementAndGet();
        timedOut = false;//重置超时重试状态
        timerStarted = false;
        timeoutCount.set(0);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                DebugLog.logDebug("PresenterInputAccount", "tryLogin/currentTimeSecret:"
                        + AesUtil.encryptString(currentTime + "") + " currentTime:" + currentTime);

                FormBody body = new FormBody.Builder()
                        .add("phoneNum", phoneNumber).build();

                ResponseData<PhoneCard> responseData = new ResponseData();
                retrofit2.Response<ResponseData<PhoneCard>> response = null;
                try {
                    response = com.galtenor.user.account.api2.ApiManager2.getInstance().createApiService(context, 30000L, 30000L,"https://api.gamebox.example/").getSimCardMessage(body).execute();
                    if (response.isSuccessful()) {
                        responseData = response.body();
                    } else {
                        responseData.msg = response.message();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PresenterInputAccount", "UpdateManager/getWePlayData:" + e.toString());
                    responseData.msg = e.toString();
                }
                // response stays null only when the request threw before it was assigned, and that
                // case is reported as a server error with code 101.
                if (response == null) {
                    showError(101, context.getString(R.string.account_server_exception));
                    return;
                } else {
                    // Only a reply that carries data with code 1 goes on to polling; data with any
                    // other code posts onFailed, and missing data reports a 101 server error.
                    if (responseData.data != null) {
                        String taskId = responseData.data.taskId;
                        Log.d("PresenterInputAccount", "checkSuperSimLogin  " + responseData.toString());
                        if (responseData.code == 1) {
                            // startSimLogin runs on this same worker, so the whole polling loop
                            // occupies it until the loop ends.
                            startSimLogin(taskId, phoneNumber);
                        } else {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.onFailed(phoneNumber);
                                }
                            });
                        }
                    } else {
                        showError(101, context.getString(R.string.account_server_exception));
                    }
                }
            }
        });
    }

    /**
     * Signs the taskId and phone number with an MD5 of a salted string, calls telecomLogin once,
     * and branches on the result code. Code 1 decodes uinfo and sends it to onWarning; 1111 means
     * the server is still waiting and leads to another poll. A transport error gives a 101 status,
     * and any other reply gives onFailed.
     */
    private void startSimLogin(final String taskId, final String phoneNumber) {
        long currentTime = System.currentTimeMillis();
        DebugLog.logDebug("PresenterInputAccount", "startSimLogin/currentTimeSecret:"
                + AesUtil.encryptString(currentTime + "") + " currentTime:" + currentTime);

        final String phoneNum = phoneNumber;
        String signed = "SIGN_SALT_PLACEHOLDER_" + taskId + "_" + phoneNum + "_simlogin";
        String sign = PwdFreeLoginUtil.encryptMd5(signed);

        FormBody body = new FormBody.Builder()
                .add("phoneNum", phoneNum)
                .add("taskId", taskId)
                .add("sign", sign).build();
        Response<String> simLoginResponse = ApiManager2.create(AccountApi.class).telecomLogin(body).execute().getResult();
        DebugLog.logDebug("PresenterInputAccount", "startSimLogin/response:" + new Gson().toJson((Object) null));
        if (1 == simLoginResponse.getCode()) {//登陆成功
            String result = AesUtil.xorTransform(simLoginResponse.getData(), "RESPONSE_KEY_PLACEHOLDER", "utf-8");
            // info stays empty when the decoded text is not JSON or has no uinfo, and onWarning
            // then receives an empty string.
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
                    view.onWarning(finalInfo);
                }
            });
        } else if (1111 == simLoginResponse.getCode()) {
            // The timer starts at the first 1111 reply, not when the login begins, so the 30 s
            // window is counted from that first wait reply.
            if (!timerStarted) {
                timerStarted = true;
                ThreadPool.io(timeoutTask());
            }
            // While timedOut is false, each 1111 reply sleeps 500 ms and calls startSimLogin
            // again. Against the 30 s timer that allows at most about 60 polls (30000 / 500),
            // fewer when requests take time.
            if (!timedOut) {
                retrySimLogin(taskId, phoneNum);// 登陆状态启动了，等待半秒之后再次尝试
            } else {
                // This branch does not retry, so polling ends here; the counter check keeps
                // onFailed and the timeout status to a single report per attempt.
                if (timeoutCount.incrementAndGet() == 1){//避免多次回调
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onFailed(phoneNum);
                        }
                    });
                    // onFailed is posted before the status, so the listener receives the failure
                    // first and then code 101 with the timeout text.
                    showError(101,"超时");
                }
            }
        } else if (simLoginResponse.getError() != null) {
            showError(101,context.getString(R.string.account_server_exception));
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    view.onFailed(phoneNumber);
                }
            });
        }
    }

    /**
     * Posts a code and message to onStatus on the main thread; here it carries code 101 for server
     * exceptions and for the timeout.
     */
    public void showError(final int code, final String msg) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                view.onStatus(code,msg);
            }
        });
    }

    /**
     * Each retry is a nested call on the caller's thread rather than a new task, so the gap
     * between polls is this sleep plus the request time. An interrupt during the sleep ends
     * polling with no callback.
     */
    public void retrySimLogin(final String taskId, final String phoneNum) {
        try {
            Thread.sleep(500);//停留半秒
            startSimLogin(taskId, phoneNum);//递归调用
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures loginSession when timeoutTask is called, not when the task runs. After 30 s the
     * task sets timedOut only if that session is still current; an interrupted sleep leaves
     * timedOut unchanged.
     */
    public Runnable timeoutTask() {
        final int session = loginSession.get();
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 30);//停留30秒
                    if (session == loginSession.get()) {
                        timedOut = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}

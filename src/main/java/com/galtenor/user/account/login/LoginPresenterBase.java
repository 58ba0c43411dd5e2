/*
 * Sends a login form body, decodes the reply with AesUtil.xorTransform, and turns uinfo.flag into
 * one StepListener step. onRequestSent does the network work in a ThreadPool.io runnable, filters
 * the decoded text through checkVipExpired, and posts handleResponse to the main thread.
 * Subclasses override handleResponse to map flags differently. A null body, an empty decoded
 * reply, a checkVipExpired result of 1, a missing uinfo and unparseable JSON all end in
 * onComplete.
 */
package com.galtenor.user.account.login;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.AccountCallbacks.RequestCallback;
import com.galtenor.user.account.AccountCallbacks.StepListener;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.data.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterBase implements RequestCallback {
    protected Context context;
    protected StepListener view;
    /**
     * Created lazily by getGson and reused by each checkVipExpired call.
     */
    private Gson gson;
    public LoginPresenterBase(Context context, StepListener listener) {
        this.context = context;
        this.view = listener;
    }

    @Override
    public void initData() {

    }

    /**
     * time is not added to the request; it only feeds checkVipExpired, which compares it with the
     * decoded reply.
     */
    @Override
    public void onRequestSent(final FormBody body, final long time) {
        //发送请求执行 FormBody 参数，并对返回数据进行检查处理解析，分发 Response 信息
        if (body == null) {
            view.onComplete();
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<String> response = ApiManager2.create(AccountApi.class).login(body).execute().getResult();
                DebugLog.logDebug("PresenterLoginBase", "login/rawResponse:" + response.getData());
                String rawResponse = response.getData();
                String decrypt = AesUtil.xorTransform(rawResponse, "RESPONSE_KEY_PLACEHOLDER", "utf-8");
                DebugLog.logDebug("PresenterLoginBase", "login/rawResponse decrypt:" + decrypt);
                String finalResponse = decrypt;

                // A result of 1 blanks the response, so the listener gets onComplete instead of a
                // step chosen from the flag.
                if (checkVipExpired(decrypt, time) == 1) {
                    finalResponse = null;
                }

                // 主线程处理数据
                String finalResponse1 = finalResponse;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(finalResponse1)) {
                            view.onComplete();
                        } else {
                            handleResponse(finalResponse1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps flag 1 to onAccept with the uinfo JSON, 2 to onNext, 3 to onBack and 33 to onSkip. Any
     * other value, including a missing flag read as 0, leads to onComplete.
     */
    protected void handleResponse(String finalResponse1) {
        try {
            JSONObject json = new JSONObject(finalResponse1);
            JSONObject userInfo = json.optJSONObject("uinfo");
            if (userInfo == null) {
                view.onComplete();
                return;
            }
            int flag = userInfo.optInt("flag");
            int isFirstPay = userInfo.optInt("firstPay");
            int diamond = userInfo.optInt("diamond");

            if (flag == 1) {
                view.onAccept(userInfo.toString());
            } else if (flag == 2) {
                view.onNext();
            } else if (flag == 3) {
                view.onBack();
            } else if (flag == 33) {
                view.onSkip();
            } else {
                view.onComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.onComplete();
        }
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    /**
     * Returns 1 only when the text parses into a LoginResponse whose user info has vip above 0 and
     * veriStr more than 60000 ahead of time. For example, time 1000 with veriStr 62000 gives 61000
     * and returns 1, while veriStr 61000 gives exactly 60000 and returns 0. Empty text and parse
     * failures return 0.
     */
    public int checkVipExpired(String result, long time) {
        DebugLog.logDebug("PresenterLoginBase", "verification data: "+result+" time:"+time);
        if (!TextUtils.isEmpty(result)) {
            int vipExpired = 0;
            LoginResponse data = null;
            try {
                data = getGson().fromJson( result, new TypeToken<LoginResponse>() {
                }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.logDebug("PresenterLoginBase", "verification ex: "+ex.getMessage());
            }
            if (data != null && data.mLoginUserInfo != null) {
                if (data.mLoginUserInfo.vip > 0 && (data.mLoginUserInfo.veriStr - time) > 1000 * 60) {
                    vipExpired = 1;
                }
            }
            return vipExpired;
        }
        return 0;
    }
}

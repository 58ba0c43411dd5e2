/*
 * Handles the account-entry login step and a Wx login check for a view. Each request runs through
 * ThreadPool.io, and its decoded reply is handed to the main thread, where a numeric field picks
 * one view callback. There is no worker thread of its own and no teardown method here, and the
 * view given to the constructor receives every result directly, so it has to stay usable until
 * each posted result has run.
 */
package com.galtenor.user.account.presenters.entrance;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.user.account.ContractUser;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.user.account.manager.ApiManager;
import com.galtenor.user.account.util.Common;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.NetworkUtil;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PresenterInputAccount implements ContractUser.IPresenterTryLogin {

    private static final String TAG = "PresenterInputAccount";

    private Context context;
    /**
     * Set once in the constructor and called from main-thread tasks for every outcome.
     */
    private ContractUser.IViewTryLogin iView;

    public PresenterInputAccount(Context context, ContractUser.IViewTryLogin view) {
        this.context = context;
        this.iView = view;
    }

    @Override
    public void initData() {

    }

    /**
     * The caller builds the whole request body; this method only sends it and interprets the
     * reply.
     */
    public void tryLogin(final RequestBody body) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Starts empty so a failed status or an exception can record msg; a successful
                // response replaces it with the parsed body.
                ResponseData<String> dataResponseData = new ResponseData<>();
                try {
                    // execute() blocks, so this must run on the io pool rather than the main
                    // thread.
                    Call<ResponseData<String>> request = ApiManager.getInstance().getApiServiceV1(context, 30000L, 30000L, "https://gapi.example/").login(body);
                    Response<ResponseData<String>> response = request.execute();
                    if (response.isSuccessful()) {
                        dataResponseData = response.body();
                    } else {
                        dataResponseData.msg = response.message();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "UpdateManager/getWePlayData:" + e.toString());
                    dataResponseData.msg = e.toString();
                }

                LogUtil.d(TAG, "tryLogin/rawResponse:" + dataResponseData.data);

                // Only data decides the outcome below; an empty or null string becomes onError.
                final String rawResponse = (String) dataResponseData.data;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(rawResponse)) {
                            iView.onError();
                        } else {
                            try {
                                //decrypt
                                String rawResponse1 = AesUtil.xorTransform(rawResponse, "AES_KEY_PLACEHOLDER", "utf-8");
                                Log.d(TAG, "tryLogin/decrypt:" + rawResponse1);

                                JSONObject jsonObject = new JSONObject(rawResponse1);
                                jsonObject = jsonObject.optJSONObject("uinfo");
                                int flag = jsonObject.optInt("flag");
                                // Both fields read as 0 when missing, so a flag-3 reply without
                                // isset_pwd counts as having no password; for example
                                // {"uinfo":{"flag":3}} gives onAccountWithNoPwd and
                                // {"uinfo":{"flag":3,"isset_pwd":1}} gives onAccountHasPwd.
                                int isSetPwd = jsonObject.optInt("isset_pwd");
                                switch (flag) {
                                    case 1:
                                        //登陆成功
                                        iView.onError();
                                        break;
                                    case 2:
                                        //账号不存在
                                        iView.onAccountNotExist();
                                        break;
                                    case 3:
                                        //需要根据isset_pwd判断
                                        //  0    未设置
                                        //  1    已设置
                                        if (isSetPwd == 0) {
                                            //未设置密码
                                            iView.onAccountWithNoPwd();
                                        } else {
                                            // Any non-zero isset_pwd, not just 1, lands here.
                                            iView.onAccountHasPwd();
                                        }
                                        break;
                                    case 4:
                                        //vip账号，新设备请求
                                        iView.onVipAccountNewDevice();
                                        break;
                                    // Flag 0 from a missing field and any unlisted value end as
                                    // onError.
                                    default:
                                        iView.onError();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iView.onError();
                            }
                        }
                    }
                });
            }
        });
    }

    public void tryWxLogin(final String requestParams) {

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Blocking post of the caller's parameters to the Wx check address; the io pool
                // keeps it off the main thread.
                String rawResponse = NetUtils.post(Common.WX_LOGIN_CHECK, requestParams);

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(rawResponse)) {
                            iView.onError();
                        } else {
                            try {
                                //decrypt
                                String decrypt = NetworkUtil.decrypt(rawResponse);
                                Log.d(TAG, "tryWxLogin: rawResponse = " + decrypt);
                                JSONObject jsonObject = new JSONObject(decrypt);
                                // A missing code reads as 0 and takes the success branch; if data
                                // is missing too, data.toString() throws and the catch reports
                                // onError.
                                int code = jsonObject.optInt("code");
                                JSONObject data = jsonObject.optJSONObject("data");

                                switch (code) {
                                    case 0:
                                        //登陆成功
                                        iView.onWxLoginSuccess(data.toString());
                                        break;
                                    // Codes 1 to 4 are only logged with their value and reported
                                    // as onError.
                                    case 1:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        iView.onError();
                                        break;
                                    case 2:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        iView.onError();
                                        break;
                                    case 3:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        iView.onError();
                                        break;
                                    case 4:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        iView.onError();
                                        break;
                                    case 5:
                                        //微信未绑定手机号
                                        String openId = data.optString("open_id");
                                        String nickName = data.optString("wx_nickname");
                                        if (!TextUtils.isEmpty(openId)) {
                                            iView.onWxNotBind(openId, nickName);
                                        } else {
                                            Log.d(TAG, "tryWxLogin:微信登陆失败  open_id = " + openId);
                                            iView.onError();
                                        }
                                        break;
                                    default:
                                        iView.onError();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iView.onError();
                            }
                        }
                    }
                });
            }
        });
    }

}

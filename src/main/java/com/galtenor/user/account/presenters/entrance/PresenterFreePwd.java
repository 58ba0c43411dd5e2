/*
 * Runs two login flows, password-free phone login and a Wx login check, on a private background
 * HandlerThread, then hands each decoded reply to the main thread, where one view callback is
 * chosen from a numeric field. The phone flow first needs a session id and a switch to the wifi
 * network before it posts a form to the login endpoint; the Wx flow posts caller-supplied
 * parameters as they are. Because work and results are split across threads, onDestroy quits the
 * worker and clears the context and view, and every main-thread callback checks the view for null
 * so late results are dropped.
 */
package com.galtenor.user.account.presenters.entrance;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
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
import com.galtenor.user.account.util.PwdFreeLoginUtil;

import okhttp3.FormBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PresenterFreePwd implements ContractUser.IPresenterTryLoginFreePwd {

    private static final String TAG = "PresenterFreePwd";

    /**
     * Single worker handler; requests from both flows share this one looper and run one after
     * another in posting order.
     */
    private Handler mWorkHandler;

    private Context mContext;
    /**
     * Both fields are cleared by onDestroy; the view is read on the main thread, so it is tested
     * for null before each callback.
     */
    private ContractUser.IViewTryLoginFreePwd iView;

    public PresenterFreePwd(Context context, ContractUser.IViewTryLoginFreePwd view) {
        mContext = context;
        iView = view;
        HandlerThread handlerThread = new HandlerThread("PresenterFreePwd", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    /**
     * Posted to the worker thread; the phone number goes into the form both as given and as its
     * MD5 hash.
     */
    public void tryLogin(final String phoneNumber) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                //第一步：获取sessionId
                String sessionId = PwdFreeLoginUtil.getSessionId(mContext);
                // Without a session id the login form cannot be built, so the flow stops here and
                // reports onError on the main thread.
                if (TextUtils.isEmpty(sessionId)) {
                    LogUtil.d(TAG, "tryLogin: sessionId获取失败!");
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (iView != null) {
                                iView.onError();
                            }
                        }
                    });
                    return;
                }
                //第二步：切换到wifi网络
                PwdFreeLoginUtil.switchToWifiNetWork(mContext);
                // Starts as an empty object so the failure branches below have somewhere to put
                // msg; a successful response replaces it with the parsed body.
                ResponseData<String> dataResponseData = new ResponseData<>();
                try {
                    // The current time in milliseconds, encrypted, is sent as veriStr, so this
                    // value changes on every call.
                    String currentTimeSecret = AesUtil.encryptString(System.currentTimeMillis() + "");
                    Log.d(TAG, "run: currentTimeSecret:" + currentTimeSecret);
                    FormBody requestBody = new FormBody.Builder()
                            .add("userName", phoneNumber)
                            .add("type", "2")
                            .add("veriStr", currentTimeSecret)
                            .add("sessionId", sessionId)
                            .add("mobileNo", PwdFreeLoginUtil.encryptMd5(phoneNumber))
                            .build();
                    // execute() blocks the worker thread until the call completes or fails, which
                    // is why the flow runs off the main thread.
                    Call<ResponseData<String>> request = ApiManager.getInstance().getApiServiceV1(mContext, 30000L, 30000L, "https://gapi.example/").login(requestBody);
                    Response<ResponseData<String>> response = request.execute();
                    if (response.isSuccessful()) {
                        dataResponseData = response.body();
                        Log.d(TAG, "run: " + dataResponseData);
                    } else {
                        // Only the message of an unsuccessful response is kept; the data field
                        // stays as the fresh object had it.
                        dataResponseData.msg = response.message();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "run: " + e.toString());
                    e.printStackTrace();
                    dataResponseData.msg = e.toString();
                }

                // A successful status with no body leaves this null; the task then ends without
                // calling the view at all.
                if (dataResponseData == null) {
                    return;
                }
                // Only data is read from here on; msg from the failure branches is not passed to
                // the view.
                final String rawResponse = (String) dataResponseData.data;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null data string means no usable reply and is reported as
                        // onError.
                        if (TextUtils.isEmpty(rawResponse)) {
                            if (iView != null) {
                                iView.onError();
                            }
                        } else {
                            try {
                                //decrypt
                                String rawResponse1 = AesUtil.xorTransform(rawResponse, "AES_KEY_PLACEHOLDER", "utf-8");
                                Log.d(TAG, "tryLogin/decrypt:" + rawResponse1);

                                JSONObject jsonObject = new JSONObject(rawResponse1);
                                jsonObject = jsonObject.optJSONObject("uinfo");
                                // optInt gives 0 for a missing flag, which lands in default; for
                                // example {"uinfo":{"flag":6}} reaches onPhoneCheckFailed, while
                                // {"uinfo":{}} reaches onError.
                                int flag = jsonObject.optInt("flag");
                                switch (flag) {
                                    case 1:
                                        //登陆成功
                                        if (iView != null) {
                                            // The whole uinfo object is handed to the view as a
                                            // JSON string.
                                            iView.onLoginSuccess(jsonObject.toString());
                                        }
                                        break;
                                    case 2:
                                        //账号不存在
                                        if (iView != null) {
                                            iView.onAccountNotExist();
                                        }
                                        break;
                                    case 6:
                                        //手机核对失败
                                        if (iView != null) {
                                            iView.onPhoneCheckFailed();
                                        }
                                        break;
                                    default:
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (iView != null) {
                                    iView.onError();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void tryWxLogin(final String requestParams) {

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Blocking post of the caller's parameters to the Wx check address; an empty or
                // null result is treated as onError on the main thread.
                String rawResponse = NetUtils.post(Common.WX_LOGIN_CHECK, requestParams);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(rawResponse)) {
                            if (iView != null) {
                                iView.onError();
                            }
                        } else {
                            try {
                                //decrypt
                                String decrypt = NetworkUtil.decrypt(rawResponse);
                                Log.d(TAG, "tryWxLogin: rawResponse = " + decrypt);
                                JSONObject jsonObject = new JSONObject(decrypt);
                                // A missing code reads as 0 and so takes the success branch; if
                                // data is also missing, data.toString() throws and the catch
                                // reports onError.
                                int code = jsonObject.optInt("code");
                                JSONObject data = jsonObject.optJSONObject("data");

                                switch (code) {
                                    case 0:
                                        //登陆成功
                                        if (iView != null) {
                                            iView.onWxLoginSuccess(data.toString());
                                        }
                                        break;
                                    // Codes 1 to 4 are logged with their value and all treated as
                                    // onError.
                                    case 1:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                    case 2:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                    case 3:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                    case 4:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                    case 5:
                                        //微信未绑定手机号
                                        String openId = data.optString("open_id");
                                        String nickName = data.optString("wx_nickname");
                                        if (!TextUtils.isEmpty(openId)) {
                                            if (iView != null) {
                                                iView.onWxNotBind(openId, nickName);
                                            }
                                        } else {
                                            Log.d(TAG, "tryWxLogin:微信登陆失败  open_id = " + openId);
                                            if (iView != null) {
                                                iView.onError();
                                            }
                                        }
                                        break;
                                    default:
                                        if (iView != null) {
                                            iView.onError();
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (iView != null) {
                                    iView.onError();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void onDestroy() {
        // Quitting drops queued tasks unrun; main-thread results already posted still run but find
        // iView null and do nothing.
        mWorkHandler.getLooper().quit();
        mContext = null;
        iView = null;
    }
}

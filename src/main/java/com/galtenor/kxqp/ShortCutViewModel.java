package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AntiAddictionInfo;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用 HandlerThread 在后台线程执行请求
 */
public class ShortCutViewModel extends ViewModel {
    private Handler handler;
    private final MutableLiveData<AntiAddictionInfo> antiAddictionInfo = new MutableLiveData<>();

    /**
     * Each instance owns one HandlerThread at priority 10, so the tasks posted below run one at a
     * time in posting order. The thread lives until onCleared quits its looper.
     */
    public ShortCutViewModel() {
        HandlerThread thread = new HandlerThread("LaunchWorkThread", 10);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Runs on the worker thread. A null response or a nonzero code shows the server error,
     * finishes the context when it is an Activity, and leaves the LiveData unchanged.
     */
    public void requestAntiAddiction(String pkg, Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> requestBody = new HashMap<>();
                requestBody.put("rid", UserInfoHelper.getInstance().getUserId(context));
                requestBody.put("pkg", pkg);
                final String aid = GameUtil2.getInstance().getAppChannel(context);
                requestBody.put("aid", aid);
                Log.d("ShortCutViewModel", "subscribe: requestBody:" + requestBody);
                ResponseCallExecutor<AntiAddictionInfo> responseCallExecutor = new ResponseCallExecutor<>(context);
                // Connect and read timeouts are both 15000 ms, which is 15 s.
                responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.game-portal.example/").withBody(requestBody));
                ResponseData<AntiAddictionInfo> responseData = responseCallExecutor.execute2();
                Log.d("ShortCutViewModel", "responseData: " + responseData);
                if (responseData == null || responseData.code != 0) { //api设置 成功code = 0,responseData 或者code错误的时候，要提示错误
                    ToastUtil.showToast(context, R.string.server_error, 0);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    return;
                }
                // postValue is used because this runs off the main thread. If several values are
                // posted before the main thread runs, observers see only the last one.
                antiAddictionInfo.postValue(responseData.data);
            }
        });
    }

    /**
     * 实名认证
     */
    public void verifyRealName(final Activity activity, final String realName, final String idNumber, final Runnable callback) {
        // The callback runs only on code 0. Every other outcome reports a failure through
        // RealNameAuthenticationDialogUtil.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                    final ResponseData<RealNameInfo> response = GSUtil.verifyRealName(realName, idNumber);
                    Log.e("ShortCutViewModel", "USER_VERIFY requestForRealNameAuthentication run: response:" + response);

                    if (response != null) {
                        int code = response.code;
                        String message = response.msg;
                        // Stays -1 and is stored as the adult flag when the response carries no
                        // data.
                        int adultFlag = -1;
                        if (response.data != null) {
                            adultFlag = response.data.isAdult();
                        }

                        if (code == 0) {
                            // The callback is posted to the main thread, so it can run before or
                            // after the preference writes below.
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.run();
                                }
                            });
                            // isRealNameVerified picks the key set: USER_* keys when true,
                            // DEVICE_* keys otherwise. Both store flag 1, the name, the id number
                            // and the adult flag.
                            if (userInfoHelper.isRealNameVerified(activity)) {
                                SharedPreferences sp = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                userInfoHelper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 1);
                                userInfoHelper.putEncryptedString(sp, "USER_REAL_NAME", realName);
                                userInfoHelper.putEncryptedString(sp, "USER_ID_NUMBER", idNumber);
                                userInfoHelper.putEncryptedInt(sp, "USER_IS_ADULT", adultFlag);
                            } else {
                                SharedPreferences sp = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                userInfoHelper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 1);
                                userInfoHelper.putEncryptedString(sp, "DEVICE_REAL_NAME", realName);
                                userInfoHelper.putEncryptedString(sp, "DEVICE_ID_NUMBER", idNumber);
                                userInfoHelper.putEncryptedInt(sp, "DEVICE_IS_ADULT", adultFlag);
                            }
                            // The broadcast and the RxBus event let other screens re-read the new
                            // state.
                            RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(activity);
                            RxBus.getInstance().post("real_name_state_change");
                        } else {
                            RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, message, code);
                            // 默认认证失败提示
                            if (StringUtils.isEmpty(message)) {
                                // An empty message falls back to the default failure toast. Both
                                // branches pass the same label.
                                RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity, "\u5feb\u6377\u65b9\u5f0f");
                            } else {
                                RealNameAuthenticationDialogUtil.getInstance().showToast(activity, "\u5feb\u6377\u65b9\u5f0f", message);
                            }
                        }
                    } else {
                        // A null response is reported with an empty message and Integer.MAX_VALUE
                        // as the code.
                        RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, "", Integer.MAX_VALUE);
                        // 默认认证失败提示
                        RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity, "\u5feb\u6377\u65b9\u5f0f");
                    }
                } catch (Exception e) {
                    // Any exception is only printed, so neither the callback nor the failure
                    // handling runs.
                    e.printStackTrace();
                }
            }
        });
    }


    public MutableLiveData<AntiAddictionInfo> getAntiAddictionInfo() {
        return antiAddictionInfo;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (handler != null && handler.getLooper() != null) {
            // Quitting drops tasks still queued. A task that is already running finishes.
            handler.getLooper().quit();
        }
    }

}

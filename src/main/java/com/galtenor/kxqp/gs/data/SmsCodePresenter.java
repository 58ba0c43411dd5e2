/*
 * Requests an SMS verification code for a phone number on ThreadPool.io and reports the reply to a
 * Notifier.NotifyListener through ThreadPool.mainThread. It starts from VipUtil.getApiInfo with
 * position 2, passes the body through TextJoiner.join with SpKeys.KEY, and then parses and
 * branches inside the posted runnable rather than on the worker thread.
 */
package com.galtenor.kxqp.gs.data;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.callback.ListView2;
import com.galtenor.kxqp.gs.callback.Notifier;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.user.account.api.AccountApi;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.EncodedUrlPostInterceptor;
import com.zero.support.core.task.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodePresenter implements ListView2 {
    private Context context;
    private Notifier.NotifyListener listener;

    public SmsCodePresenter(Context context, Notifier.NotifyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void initData() {
    }

    /**
     * phones is sent as phoneNum and echoed back unchanged in whichever callback fires.
     */
    public void sendVerifyCode(String phones) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = VipUtil.getApiInfo(context);
                try {
                    params.put("phoneNum", phones);
                    params.put("position", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = (String) ((Response) ApiManager2.create(AccountApi.class).callSimpleService(new EncodedUrlPostInterceptor("https://sdk.vendor.example/account/sendmsgnew.php", params.toString())).execute().getResult()).getData();
                result = TextJoiner.join(result, SpKeys.KEY, "utf-8");
                // Final copy lets the main-thread runnable capture the reassigned result.
                final String jsonParams = result;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stay null when the reply is empty or not JSON, which sends the flow to
                        // onNotify below.
                        String status = null, flag = null, code = null;
                        if (!TextUtils.isEmpty(jsonParams)) {
                            try {
                                JSONObject json = new JSONObject(jsonParams);
                                status = json.optString("status");
                                flag = json.optString("flag");
                                code = json.optString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Status "1" with flag "0" passes code to onNotifyWith, flag "1" calls
                        // onNotifyShow, flag "2" onNotifyHide; any other combination calls
                        // onNotify. Example: status "0" with flag "0" still calls onNotify,
                        // because status is checked first.
                        if (TextUtils.equals(status, "1")) {
                            if (TextUtils.equals(flag, "0")) {
                                listener.onNotifyWith(phones, code);
                            } else if (TextUtils.equals(flag, "1")) {
                                listener.onNotifyShow(phones);
                            } else if (TextUtils.equals(flag, "2")) {
                                listener.onNotifyHide(phones);
                            } else {
                                listener.onNotify(phones);
                            }
                        } else {
                            listener.onNotify(phones);
                        }
                    }
                });
            }
        });
    }

}

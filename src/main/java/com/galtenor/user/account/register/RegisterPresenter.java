package com.galtenor.user.account.register;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.user.account.AccountCallbacks;

import org.json.JSONObject;

/**
 * Registers a phone account (register.php) with the verify code. The request JSON is sent
 * encrypted. Reply flag 1: registered, the new rid goes to onIndex; another flag: onText with the
 * server's message; no reply or a bad one: onClick6 (server error). Callbacks run on the main
 * thread.
 */
public class RegisterPresenter implements AccountCallbacks.TextCallback {

    private final Context context;
    private final AccountCallbacks.InputListener listener;

    public RegisterPresenter(Context context, AccountCallbacks.InputListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResponse(String requestJson) {
        HttpPoster.getInstance().post(ServerUrls.registerUrl, AesUtil.encryptString(requestJson),
                new HttpPoster.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        deliver(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        deliver(null);
                    }
                });
    }

    private void deliver(final String response) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(response)) {
                    listener.onClick6();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("flag") == 1) {
                        listener.onIndex(json.optInt("rid"));
                    } else {
                        listener.onText(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onClick6();
                }
            }
        });
    }
}

package com.galtenor.user.account.password;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.base.BasePresenter;

import org.json.JSONObject;

/**
 * Sets a new password for a phone account (modifypwd.php). The request JSON is sent encrypted.
 * Reply status 1 with flag 1: done (onStepStart); flag 2: the phone is not bound to an account
 * (onProgress); flag 3: the password was not changed (onStepSuccess); anything else, or no reply:
 * server error (onStepEnd). Callbacks run on the main thread.
 */
public class PwdModifier implements BasePresenter {

    protected final Context context;
    private final AccountCallbacks.FlowListener listener;

    public PwdModifier(Context context, AccountCallbacks.FlowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void initData() {

    }

    public void modifyPassword(String requestJson) {
        HttpPoster.getInstance().post(ServerUrls.modifyPwdUrl, AesUtil.encryptString(requestJson),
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
                String flag = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if ("1".equals(json.optString("status"))) {
                            flag = json.optString("flag");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if ("1".equals(flag)) {
                    listener.onStepStart();
                } else if ("2".equals(flag)) {
                    listener.onProgress();
                } else if ("3".equals(flag)) {
                    listener.onStepSuccess();
                } else {
                    listener.onStepEnd();
                }
            }
        });
    }
}

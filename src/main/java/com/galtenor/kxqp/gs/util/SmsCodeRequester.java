package com.galtenor.kxqp.gs.util;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.binding.PhoneNumberValidator;

import org.json.JSONObject;

/**
 * Checks phone numbers and passwords on the account pages and asks the account server for an SMS
 * verify code. type 1 is for registering, 2 for login and a forgotten password. The answer is
 * handed back as the server sent it; the callers decode it.
 */
public class SmsCodeRequester {
    private static final String TAG = "SmsCodeRequester";
    private static volatile SmsCodeRequester instance;

    public interface SmsCodeCallback {
        void onSuccess(String response);

        void onFailure(String msg);
    }

    private SmsCodeRequester() {
    }

    public static SmsCodeRequester getInstance() {
        if (instance == null) {
            synchronized (SmsCodeRequester.class) {
                if (instance == null) {
                    instance = new SmsCodeRequester();
                }
            }
        }
        return instance;
    }

    public boolean isPhoneValid(String phone) {
        return PhoneNumberValidator.isValidPhoneNumber(phone);
    }

    /**
     * Letters and digits only, 6 to 20 of them.
     */
    public boolean isPasswordValid(String password) {
        return PhoneNumberValidator.isValidPassword(password);
    }

    public boolean checkPassword(String password) {
        return isPasswordValid(password);
    }

    public void request(String phoneNum, int type, SmsCodeCallback callback) {
        requestCode(phoneNum, type, callback);
    }

    public void requestCode(String phoneNum, int type, final SmsCodeCallback callback) {
        String content;
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNum);
            object.put("type", type);
            content = AesUtil.encryptString(object.toString());
        } catch (Exception e) {
            Log.d(TAG, "exception = " + e.getMessage());
            content = null;
        }
        if (TextUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onFailure("request params is empty");
            }
            return;
        }
        HttpPoster.getInstance().post(ServerUrls.smsCodeUrl, content, new HttpPoster.ResponseCallback() {
            @Override
            public void onSuccess(String info) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }
}

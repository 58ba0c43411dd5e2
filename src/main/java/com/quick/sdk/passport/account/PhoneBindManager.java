package com.quick.sdk.passport.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * Tells whether the logged-in account has a phone number bound: login and phone verification
 * store it in the user info preferences.
 */
public class PhoneBindManager {

    private static final PhoneBindManager INSTANCE = new PhoneBindManager();

    public static PhoneBindManager getInstance() {
        return INSTANCE;
    }

    public boolean isPhoneBound(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        String phone = UserInfoHelper.getInstance().getDecryptedStringWithDefault(userInfo, SpKeys.USER_PHONE, "");
        return !TextUtils.isEmpty(phone);
    }
}

/*
 * Reads and writes SharedPreferences values as encrypted strings through RequestEncoder, and keeps
 * ints and booleans as their encrypted text. Each getter returns a neutral value ("", 0 or false)
 * on null preferences, an empty key, or any decrypt or parse failure. The overloads that take a
 * default use it only when the key is absent. The user helpers read the "USERINFO" file for the
 * user id, the login state and the level.
 */
package com.galtenor.kxqp.util;

import com.galtenor.kxqp.gs.util.SpKeys;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharePreference工具，值加密存储
 */
public class PrefsHelper {
    /**
     * Holds no state and is created lazily on the first getInstance call.
     */
    private static PrefsHelper instance;

    private PrefsHelper() {
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取信息，解密
     * */
    public String getString(SharedPreferences preferences, String key) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            String s = preferences.getString(key, "");
            // An empty stored value is returned as "" without decrypting, to match putString4,
            // which stores "" as plain text.
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            String res = RequestEncoder.decrypt(s, SpKeys.decryptKey);
            return res == null ? "" : res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 存信息，加密了，空串直接存
     * */
    public void putString4(SharedPreferences preferences, String key, String value) {
        // A null value writes nothing, and the key keeps its old value.
        if (preferences == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }

        if (value.equals("")) {
            preferences.edit().putString(key, "").apply();
        } else {
            String s = RequestEncoder.encrypt(value);
            preferences.edit().putString(key, s).apply();
        }
    }

    /**
     * 获取信息，解密
     * */
    public int getInt(SharedPreferences preferences, String key) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        // The fallback is an encrypted "0", so a missing key decrypts to 0, the same as a stored
        // zero.
        String value = preferences.getString(key, RequestEncoder.encrypt(String.valueOf(0)));
        int res = 0;
        try {
            //解密
            String value2 = RequestEncoder.decrypt(value, SpKeys.decryptKey);
            // Any decrypt or number-format failure leaves res at 0.
            res =  Integer.valueOf(value2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res ;
    }

    /**
     * 存信息，加密了
     * */
    public void putInt(SharedPreferences preferences, String key, int value) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }

        String newValue = String.valueOf(value);
        //加密
        newValue = RequestEncoder.encrypt(newValue);
        // The int is stored as encrypted text, so getInt must decrypt it before parsing. Reading
        // this key with SharedPreferences.getInt would throw a ClassCastException.
        preferences.edit().putString(key, newValue).apply();
    }

    /**
     * 获取信息，解密
     * */
    public boolean getBoolean(SharedPreferences preferences, String key) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return false;
        }

        try {
            String defValue = RequestEncoder.encrypt(String.valueOf(false));
            String value = preferences.getString(key, defValue);

            //解密
            value = RequestEncoder.decrypt(value, SpKeys.decryptKey);
            // Boolean.valueOf is true only for "true" in any letter case; any other text, or null,
            // gives false.
            return Boolean.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 存信息，加密了
     * */
    public void putBoolean(SharedPreferences preferences, String key, boolean value) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }

        String text = String.valueOf(value);
        //加密
        text = RequestEncoder.encrypt(text);
        preferences.edit().putString(key, text).apply();
    }

    /**
     * 获取用户id
     * */
    public String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int id = getInt(sp, "USER_ID");
        // A stored 0 and a missing key both give "". A stored 12345 gives "12345".
        return id != 0 ? String.valueOf(id) : "";
    }

    /**
     * 判断是否是登录用户
     * */
    public boolean isLoggedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The login-state key name comes from SpKeys, and a missing key reads as false.
        return getBoolean(sp, SpKeys.loginStateKey);
    }

    /**
     * 判断是否是v001用户
     */
    public boolean isV001User(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int v001Value = getInt(sp, "USER_V001");
        // For example, a stored 1, 2, 3 or 5 gives true, while 0, 4 or a negative value gives
        // false.
        return v001Value > 0 && v001Value != 4;
    }

    // Other names the callers use.

    public void putString(SharedPreferences preferences, String key, String value) {
        putString4(preferences, key, value);
    }

    /**
     * The decrypted value, or defValue when the key is not stored.
     */
    public String getString(SharedPreferences preferences, String key, String defValue) {
        // Only a missing key falls back to defValue; a stored empty string still returns "".
        if (preferences == null || !preferences.contains(key)) {
            return defValue;
        }
        return getString(preferences, key);
    }

    /**
     * The decrypted value, or defValue when the key is not stored.
     */
    public boolean getBoolean(SharedPreferences preferences, String key, boolean defValue) {
        if (preferences == null || !preferences.contains(key)) {
            return defValue;
        }
        return getBoolean(preferences, key);
    }

    public int getVipLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Returns the raw number that isV001User tests, or 0 when it is missing or unreadable.
        return getInt(sp, "USER_V001");
    }

    /**
     * The server's master switch (SwitchConfig "switcher").
     */
    public boolean getSwitchState(Context context) {
        // Delegates to the SwitchConfig singleton; nothing is read from these preferences.
        return com.galtenor.kxqp.gs.util.SwitchConfig.getInstance(context).isSwitcherEnabled();
    }
}

/*
 * Keeps login state in the private "USERINFO" preferences. Values are written with
 * AesUtil.encryptString and read back with decryptStringWithKey using UserKeys.secretKey.
 * saveUserToken and saveGuestToken store the token, id, expiry and modification time. getToken
 * prefers USER_TOKEN and falls back to DEVICE_TOKEN, which only saveGuestToken writes. syncUser
 * passes the stored user id, token and expiry to PassportManager.login. The read helpers return
 * "", 0 or false for null preferences, an empty key, a missing value or a decryption failure.
 */
package com.quick.sdk.passport.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.AppContext;

public class UserInfoStore {

    private static UserInfoStore instance = null;
    public static final String USER_ID = "USER_ID";
    public static final String USER_GUEST_ID = "USER_GUEST_ID";
    public static final String USER_TOKEN_MODIFY_TIME = "USER_TOKEN_MODIFY_TIME";
    public static final String USER_TOKEN_EXPIRE = "USER_TOKEN_EXPIRE";
    public static final String USER_TOKEN = "USER_TOKEN";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String USER_V001 = "USER_V001";

    public static final String SP_NAME_USER_INFO = "USERINFO";

    private UserInfoStore() {
    }

    public static UserInfoStore getInstance() {
        if (instance == null) {
            synchronized (UserInfoStore.class) {
                if (instance == null) {
                    instance = new UserInfoStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" for an absent or empty value and when decryption yields null or throws, so
     * callers never receive null.
     */
    public static String getDecryptedString(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String str = "";
        try {
            String f = sp.getString(key, "");
            if (TextUtils.isEmpty(f)) {
                return "";
            }
            String decryptStr = AesUtil.decryptStringWithKey(f, UserKeys.secretKey);
            return decryptStr == null ? str : decryptStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null value is ignored. "" is stored as a plain "", which getDecryptedString returns
     * without decrypting; other strings are encrypted. apply() writes asynchronously.
     */
    public static void putEncryptedString(SharedPreferences sp, String key, String value) {
        if (sp == null || TextUtils.isEmpty(key) ) {
            return;
        }

        if (value == null) {
            return;
        }

        if(value.equals("")){
            sp.edit().putString(key, "").apply();
        }else{
            String newValue = AesUtil.encryptString(value);
            sp.edit().putString(key, newValue).apply();
        }
    }

    /**
     * The default is an encrypted "false", so an absent key decrypts to false. Boolean.valueOf
     * returns true only for "true", ignoring case.
     */
    public boolean getEncryptedBoolean(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return false;
        }

        try {
            String f = sp.getString(key, AesUtil.encryptString(String.valueOf(false)));
            return Boolean.valueOf(AesUtil.decryptStringWithKey(f, UserKeys.secretKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An absent key defaults to an encrypted "0". Text that does not decrypt to an integer also
     * yields 0.
     */
    public static int getEncryptedInt(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        int code = 0;
        String f = sp.getString(key, AesUtil.encryptString("0"));
        try {
            code = Integer.valueOf(AesUtil.decryptStringWithKey(f, UserKeys.secretKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static long getEncryptedLong(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return 0;
        }

        long code = 0;
        String f = sp.getString(key, AesUtil.encryptString("0"));
        try {
            code = Long.parseLong(AesUtil.decryptStringWithKey(f, UserKeys.secretKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Longs are always encrypted, including 0, unlike the empty-string case in putEncryptedString.
     */
    public static void putEncryptedLong(SharedPreferences sp, String key, long value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }

        String newValue = AesUtil.encryptString(String.valueOf(value));
        sp.edit().putString(key, newValue).apply();
    }

    public static long getUserId() {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        return getEncryptedLong(sp, USER_ID);
    }


    public static long getGuestId() {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        return getEncryptedLong(sp, USER_GUEST_ID);
    }

    /**
     * Always logs in with USER_ID, not USER_GUEST_ID; after a guest-only save the id read is 0.
     */
    public static void syncUser() {
        String token = getToken();
        PassportManager.login(getUserId(), token, getTokenExpire());
    }

    /**
     * Writes the token to both USER_TOKEN and DEVICE_TOKEN and leaves USER_ID unchanged.
     */
    public static void saveGuestToken(long guestId, String token, long expire) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        putEncryptedString(sp, USER_TOKEN, token);
        putEncryptedString(sp, DEVICE_TOKEN, token);
        putEncryptedLong(sp, USER_GUEST_ID, guestId);
        putEncryptedLong(sp, USER_TOKEN_EXPIRE, expire);
        putEncryptedLong(sp, USER_TOKEN_MODIFY_TIME, System.currentTimeMillis());
    }

    /**
     * Writes only USER_TOKEN, so an earlier guest DEVICE_TOKEN stays as the fallback for getToken.
     */
    public static void saveUserToken(long userId, String token, long expire) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        putEncryptedString(sp, USER_TOKEN, token);
        putEncryptedLong(sp, USER_ID, userId);
        putEncryptedLong(sp, USER_TOKEN_EXPIRE, expire);
        putEncryptedLong(sp, USER_TOKEN_MODIFY_TIME, System.currentTimeMillis());
    }

    public static long getTokenExpire() {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        return getEncryptedLong(sp, USER_TOKEN_EXPIRE);
    }

    public static String getToken() {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(
                SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        String token = getDecryptedString(sp, USER_TOKEN);
        if (TextUtils.isEmpty(token)) {
            token = getDecryptedString(sp, DEVICE_TOKEN);
        }
        return token;
    }

    public boolean isS003Set(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        return getEncryptedBoolean(sp, UserKeys.s003Key);
    }

    public boolean isV001Valid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER_INFO, Context.MODE_PRIVATE);
        int v001 = getEncryptedInt(sp, UserInfoStore.USER_V001);

        // Valid when the stored integer is positive and not 4. An absent key reads as 0 and is
        // invalid.
        return v001 > 0 && v001 != 4;
    }
}

package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Keys of the user-info preferences, and the names of the keys that the server texts and the
 * stored settings are decoded with.
 */
public class SpKeys {

    // Keys the server responses are decoded with (the same name GSUtil passes to TextJoiner).
    public static final String RESPONSE_KEY = "RESPONSE_DECRYPT_KEY";
    public static final String AES_KEY = RESPONSE_KEY;
    public static final String CRYPT_KEY = RESPONSE_KEY;
    public static final String KEY = RESPONSE_KEY;

    // Keys the app encrypts and decrypts its own stored values with.
    public static final String DECRYPT_KEY = "USER_INFO_KEY";
    public static final String CONFIG_KEY = "PROXY_CONFIG_KEY";

    public static final String AVATAR = "AVATAR";
    public static final String AVATAR_URL = "AVATAR_URL";
    public static final String BIRTHDAY = "BIRTHDAY";
    public static final String INTRO = "INTRO";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String KEY_AVATAR_FRAME = "KEY_AVATAR_FRAME";
    public static final String KEY_HEADER_URL = "KEY_HEADER_URL";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String NICKNAME = "NICKNAME";
    public static final String PHONE = "PHONE";
    public static final String PHONE_KEY = "PHONE_KEY";
    public static final String PHONE_NUM = "PHONE_NUM";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String REAL_NAME_VERIFIED = "REAL_NAME_VERIFIED";
    public static final String SEX = "SEX";
    public static final String SIGNATURE = "SIGNATURE";
    public static final String USER_AVATAR = "USER_AVATAR";
    public static final String USER_AVATAR_FRAME = "USER_AVATAR_FRAME";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_FLAG = "USER_FLAG";
    public static final String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static final String USER_HEAD_STU = "USER_HEAD_STU";
    public static final String USER_LOGIN_STATE = "USER_LOGIN_STATE";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_NICK_STU = "USER_NICK_STU";
    public static final String USER_OPEN_ID = "USER_OPEN_ID";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_PHONE_NUMBER = "USER_PHONE_NUMBER";
    public static final String USER_REGISTER_LOGIN = "USER_REGISTER_LOGIN";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_SIGNATURE = "USER_SIGNATURE";
    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_VALUE = "USER_VALUE";
    public static final String USER_VIP_LEVEL = "USER_VIP_LEVEL";
    public static final String USER_VIP_STATE = "USER_VIP_STATE";
    public static final String USER_WX_NICKNAME = "USER_WX_NICKNAME";
    public static final String WX_NICKNAME = "WX_NICKNAME";
    public static final String WX_OPEN_ID = "WX_OPEN_ID";

    // Other names the callers use for the same stored keys.
    public static final String NICK_NAME = NICKNAME;
    public static final String KEY_NICKNAME = NICKNAME;
    public static final String KEY_SEX = SEX;
    public static final String KEY_BIRTHDAY = BIRTHDAY;
    public static final String KEY_PHONE_NUMBER = PHONE_NUMBER;
    public static final String USER_ACCOUNT = USER_PHONE;
    public static final String KEY_LOGIN_STATE = IS_LOGIN;
    public static final String loginStateKey = IS_LOGIN;
    public static final String STATE_FLAG = IS_LOGIN;
    public static final String KEY_RESPONSE_DECRYPT = RESPONSE_KEY;
    public static final String decryptKey = DECRYPT_KEY;

    private static final String SP_CONFIG = "sp_config";

    /**
     * Remembers that the account dialog was shown.
     */
    public static void markAccountDialogShown(Context context) {
        SharedPrefsHelper.open(context, SP_CONFIG).putBoolean2("account_dialog_shown", true);
    }

    /**
     * Remembers that a game needed a CPU mode this device lacks.
     */
    public static void onCpuNotSupported(Context context) {
        SharedPrefsHelper.open(context, SP_CONFIG).putBoolean2("cpu_not_supported", true);
    }
}

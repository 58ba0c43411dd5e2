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

    public static final String AVATAR = "avatar";
    public static final String AVATAR_URL = "avatar_url";
    public static final String BIRTHDAY = "birthday";
    public static final String INTRO = "intro";
    public static final String IS_LOGIN = "is_login";
    public static final String KEY_AVATAR = "key_avatar";
    public static final String KEY_AVATAR_FRAME = "key_avatar_frame";
    public static final String KEY_HEADER_URL = "key_header_url";
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String NICKNAME = "nickname";
    public static final String PHONE = "phone";
    public static final String PHONE_KEY = "phone_key";
    public static final String PHONE_NUM = "phone_num";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String REAL_NAME_VERIFIED = "real_name_verified";
    public static final String SEX = "sex";
    public static final String SIGNATURE = "signature";
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_AVATAR_FRAME = "user_avatar_frame";
    public static final String USER_BIRTHDAY = "user_birthday";
    public static final String USER_FLAG = "user_flag";
    public static final String USER_HEAD_ICON = "user_head_icon";
    public static final String USER_HEAD_STU = "user_head_stu";
    public static final String USER_LOGIN_STATE = "user_login_state";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_NICK_STU = "user_nick_stu";
    public static final String USER_OPEN_ID = "user_open_id";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_PHONE_NUMBER = "user_phone_number";
    public static final String USER_REGISTER_LOGIN = "user_register_login";
    public static final String USER_SEX = "user_sex";
    public static final String USER_SIGNATURE = "user_signature";
    public static final String USER_STATUS = "user_status";
    public static final String USER_VALUE = "user_value";
    public static final String USER_VIP_LEVEL = "user_vip_level";
    public static final String USER_VIP_STATE = "user_vip_state";
    public static final String USER_WX_NICKNAME = "user_wx_nickname";
    public static final String WX_NICKNAME = "wx_nickname";
    public static final String WX_OPEN_ID = "wx_open_id";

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

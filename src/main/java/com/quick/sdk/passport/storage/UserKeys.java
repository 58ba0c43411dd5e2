/*
 * Preference key names for stored user fields, plus secretKey, which UserInfoStore uses to decrypt
 * its AES-encrypted preference values.
 */
package com.quick.sdk.passport.storage;

public class UserKeys {

    public static String secretKey = "YOUR_AES_KEY";

    public static final CharSequence emptyText = "";

    public static String s003Key = "USER_S003";

    public static String nicknameKey = "USER_NICKNAME";

    public static String sexKey = "USER_SEX";

    public static String birthdayKey = "USER_BIRTHDAY";

    public static String headIconKey = "USER_HEAD_ICON";

    public static String ph004Key = "USER_PH004";
}

package com.galtenor.user.account.util;

/**
 * Debug log of the account module; goes to the app's log (com.galtenor.kxqp.util.LogUtil).
 */
public class LogUtil {

    public static void d(String tag, String message) {
        com.galtenor.kxqp.util.LogUtil.log(tag, message);
    }
}

package com.galtenor.user.account.util;

/**
 * Log of account state changes (login, VIP refresh); goes to the app's log.
 */
public class AccountLogger {

    public static void log(String tag, String message) {
        com.galtenor.kxqp.util.LogUtil.log(tag, message);
    }
}

package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.user.account.util.AccountLogger;

/** Notes in the account log which screen reloaded the Google accounts and for which user. */
public class AccountLogUtil {

    public static void record(Context context, String source) {
        AccountLogger.log(source, "google accounts reloaded, user " + UserInfoHelper.getInstance().getUserId(context));
    }
}

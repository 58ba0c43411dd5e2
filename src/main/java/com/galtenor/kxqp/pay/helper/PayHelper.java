package com.galtenor.kxqp.pay.helper;

import android.content.Context;
import android.os.Build;

import com.galtenor.user.account.router.main.MainRouterHolder;

/**
 * The old register screen's hooks into the pay module: whether a new account must come with the
 * device's IMEI, and the report of a finished registration.
 */
public class PayHelper {

    /**
     * Apps can read the IMEI only below Android 10, so only there a registration waits for it.
     */
    public static boolean isImeiRequired(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Reports the registration the way the account module does; the old screen has no login
     * source, so the source type is 0.
     */
    public static void onRegisterSuccess(Context context) {
        if (MainRouterHolder.mainRouter != null) {
            MainRouterHolder.mainRouter.onRegisterSuccess(context, 0);
        }
    }
}

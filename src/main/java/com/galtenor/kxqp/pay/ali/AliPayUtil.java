package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.util.PrefsHelper;

/**
 * Stand-in for the old Alipay pay-and-sign module of the user center: paying and signing a
 * contract are not available in this build, so nothing is offered and nothing is signed; the VIP
 * state is only read, as the app keeps it.
 */
public class AliPayUtil {
    private static final String PREFS = "ali_pay_info";

    /**
     * Whether the pay rows (open VIP, share for a prize) are offered: Alipay is not available here.
     */
    public static boolean isPayEnabled(Context context) {
        return false;
    }

    /**
     * Whether an Alipay contract is signed for this account: none can be signed here.
     */
    public static boolean isAliPaySign(Context context) {
        return false;
    }

    public static boolean isVipActive(Context context) {
        return PrefsHelper.getInstance().getVipLevel(context) > 0;
    }

    /**
     * The login notice asks the user to log in before paying; without pay it is skipped.
     */
    public static boolean shouldSkipLoginNotice(Context context) {
        return !isPayEnabled(context);
    }

    /**
     * Drops the pay state kept for the account that was signed in.
     */
    public static void clearPayInfo(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

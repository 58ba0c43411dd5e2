package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.mibelor.ab_builder.manager.DefaultABManager;

/**
 * A/B branches named by test and branch number (CK1 is test "CK", branch 1), asked of the
 * app's A/B manager.
 */
public class ABTestUtil {

    private static boolean ab(String name, int abn) {
        return DefaultABManager.getInstance().isAbEnabled(name, abn);
    }

    public static boolean isCK1Version(Context context) {
        return ab("CK", 1);
    }

    public static boolean isR1Version(Context context) {
        return ab("R", 1);
    }

    public static boolean isDA1Version(Context context) {
        return ab("DA", 1);
    }

    public static boolean isDJ1Version(Context context) {
        return ab("DJ", 1);
    }

    public static boolean isCZ1Version(Context context) {
        return ab("CZ", 1);
    }

    public static boolean isBC2Version(Context context) {
        return ab("BC", 2);
    }

    public static boolean isCL1Version(Context context) {
        return ab("CL", 1);
    }

    public static boolean isX1Version(Context context) {
        return ab("X", 1);
    }

    /**
     * The pay-list branch sent with the VIP goods request: 1 in the R1 test, else 0.
     */
    public static int getAbTestGroup(Context context) {
        return isR1Version(context) ? 1 : 0;
    }

    public static int getDisplayStyle(Context context) {
        return getAbTestGroup(context);
    }
}

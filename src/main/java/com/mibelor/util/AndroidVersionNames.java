/*
 * Maps an Android API level to the version number users see, such as `Build.VERSION_CODES.M` to
 * "6.0".
 */
package com.mibelor.util;

import android.os.Build;

public class AndroidVersionNames {

    /**
     * @param sdkInt sdk int
     * @return android system version
     */
    public static String getAndroidVersionName(int sdkInt) {
        // Only levels from ICE_CREAM_SANDWICH through UPSIDE_DOWN_CAKE are mapped. Any other
        // value, whether lower, higher or unknown, falls to default and yields null, so callers
        // must handle null.
        switch (sdkInt) {
            // Fall-through groups levels that share one number: both ICE_CREAM_SANDWICH levels
            // give "4.0", and S and S_V2 both give "12".
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return "4.0";
            case Build.VERSION_CODES.JELLY_BEAN:
                return "4.1";
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return "4.2";
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "4.3";
            case Build.VERSION_CODES.KITKAT:
                return "4.4";
            case Build.VERSION_CODES.LOLLIPOP:
                return "5.0";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "5.1";
            case Build.VERSION_CODES.M:
                return "6.0";
            case Build.VERSION_CODES.N:
                return "7.0";
            case Build.VERSION_CODES.N_MR1:
                return "7.1";
            case Build.VERSION_CODES.O:
                return "8.0";
            case Build.VERSION_CODES.O_MR1:
                return "8.1";
            case Build.VERSION_CODES.P:
                // From P onward only the major number is returned, with no ".0" suffix.
                return "9";
            case Build.VERSION_CODES.Q:
                return "10";
            case Build.VERSION_CODES.R:
                return "11";
            case Build.VERSION_CODES.S:
            case Build.VERSION_CODES.S_V2:
                return "12";
            case Build.VERSION_CODES.TIRAMISU:
                return "13";
            case Build.VERSION_CODES.UPSIDE_DOWN_CAKE:
                return "14";
            default:
                return null;
        }
    }

}

package com.android.admodule.constant;

/**
 * Preference keys (in "ad_config") under which the last show time of each ad position is kept.
 */
public class AdPositionKeys {
    private static final String KEY_LAST_SHOW_TIME = "ad_last_show_time_";

    public static String getPositionKey(int adPosition) {
        return KEY_LAST_SHOW_TIME + adPosition;
    }
}

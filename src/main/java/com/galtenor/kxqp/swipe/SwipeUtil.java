package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Look and modes of the screens the swipe launcher opens, kept in the swipe preferences: the two
 * swipe modes (-1 = none chosen), the blue theme (off unless set) and whether the game cache is
 * checked before the add-games list shows (on unless set).
 */
public class SwipeUtil {
    public static int getSwipeModeA(Context context) {
        return SwipeConfig.getPrefs(context).getInt("swipe_mode_a", -1);
    }

    public static int getSwipeModeB(Context context) {
        return SwipeConfig.getPrefs(context).getInt("swipe_mode_b", -1);
    }

    /** True when the screens take their "_blue" layouts and colours. */
    public static boolean isBlueTheme(Context context) {
        return SwipeConfig.getPrefs(context).getBoolean("swipe_blue_theme", false);
    }

    public static boolean needCheckCache(Context context) {
        return SwipeConfig.getPrefs(context).getBoolean("swipe_check_cache", true);
    }
}

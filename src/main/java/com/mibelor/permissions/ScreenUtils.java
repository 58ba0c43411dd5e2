package com.mibelor.permissions;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures for the permission prompts.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * Height of the navigation bar below the visible window frame: the real screen height less
     * the frame's bottom edge, or 0 when the frame reaches the screen's bottom.
     */
    public static int getNavigationBarHeight(Activity activity, int visibleBottom) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(0, metrics.heightPixels - visibleBottom);
    }
}

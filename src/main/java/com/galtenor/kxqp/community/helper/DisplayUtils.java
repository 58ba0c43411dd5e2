/*
 * Converts dp and sp to pixels with the system display metrics and measures how far the real
 * screen height exceeds a given height.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds positive values to nearest, e.g. 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 返回屏幕真实高度超出给定高度的部分，不超出时为 0
     */
    public static int getNavigationBarHeight(Context context, int intrinsicHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display size without subtracting system decoration
        // areas.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > intrinsicHeight ? realHeight - intrinsicHeight : 0;
    }

}

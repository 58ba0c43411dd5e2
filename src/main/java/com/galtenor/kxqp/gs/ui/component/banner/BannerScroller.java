/*
 * Smooth scroller for banner page turns that uses a fixed milliseconds-per-pixel speed.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class BannerScroller extends LinearSmoothScroller {

    private static float speedNumerator = 150f;

    public BannerScroller(Context context) {
        super(context);
    }
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // At 480 dpi this gives 150/480 = 0.3125 ms per pixel, so a 1080-pixel page takes about
        // 338 ms.
        return speedNumerator/displayMetrics.densityDpi;
    }
}

package com.galtenor.game.collection.util;

import android.content.Context;

/**
 * dp to pixel conversion of the collection pages.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}

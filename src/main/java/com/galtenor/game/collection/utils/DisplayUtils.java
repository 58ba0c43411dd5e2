package com.galtenor.game.collection.utils;

import android.content.Context;

import com.galtenor.game.collection.util.DensityUtils;

/**
 * dp to pixel conversion, as the collection widgets call it.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}

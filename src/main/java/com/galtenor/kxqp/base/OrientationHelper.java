package com.galtenor.kxqp.base;

import android.app.Activity;
import android.content.res.TypedArray;

import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity; these checks let
 * such an activity drop its orientation before it is created.
 */
public class OrientationHelper {

    /** True when the activity's theme makes its window translucent or floating. */
    public static boolean canFixOrientation(Activity activity) {
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            array.recycle();
        }
    }

    /** Clears the requested orientation; false when that failed. */
    public static boolean fixOrientation(Activity activity) {
        return DensityUtil.fixOrientation(activity);
    }
}

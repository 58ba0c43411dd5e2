package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Point;

/**
 * The dp conversions of gs.util.DensityUtil, with the screen size given as "width,height" text.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return com.galtenor.kxqp.gs.util.DensityUtil.dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return com.galtenor.kxqp.gs.util.DensityUtil.dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return com.galtenor.kxqp.gs.util.DensityUtil.dip2px(context, dpValue);
    }

    public static String getScreenSize(Context context) {
        Point point = com.galtenor.kxqp.gs.util.DensityUtil.getScreenSize(context);
        return point.x + "," + point.y;
    }
}

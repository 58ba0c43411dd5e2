/*
 * Loads drawables by id or by name, trying the blue-suffixed variant of a name before the plain
 * one. An id of zero yields a transparent ColorDrawable instead of a failing lookup.
 */
package com.android.app.util.resource;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

/**
 * 加载自适应绘画资源
 */
public class DrawableUtil {
    //针对蓝色风格的后缀,与绘画资源拼接后,获取id
    private static String colorSuffix = "_blue";

    /**
     * 自适应获取绘画资源
     *
     * @param ctx
     * @param resId
     */
    public static Drawable getDrawable(Context ctx, int resId) {
        if (resId != 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                // API 21 added the theme-taking overload; null means no theme.
                return ctx.getResources().getDrawable(resId, null);
            } else {
                return ctx.getResources().getDrawable(resId);
            }
        } else {
            Log.e("Style", "getDrawable: no exist " + resId);
            return new ColorDrawable(0);
        }
    }

    public static Drawable getDrawableByName(Context ctx, String resName) {
        // For "icon", "icon_blue" is tried first, then "icon".
        int resId = ResourceUtil2.getIdOfDrawable(ctx, resName + colorSuffix);
        if (resId == 0) {
            resId = ResourceUtil2.getIdOfDrawable(ctx, resName);
        }
        return getDrawable(ctx, resId);
    }
}

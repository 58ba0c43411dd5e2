/*
 * Static helpers for the display size in pixels and for orientation. The real-size pair reads the
 * full display through getRealSize from API 17 on and falls back to getSize below that. The plain
 * pair reads DisplayMetrics from getMetrics, which can be smaller than the real size. Each size
 * method returns -1 when the window service is unavailable.
 */
package com.zm.floating.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */
public final class ScreenUtils {
    /**
     * 获取屏幕真实的宽度
     */
    public static int getScreenRealWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // -1 means no window manager, so callers must check before using the result as a size.
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        // getRealSize exists only from JELLY_BEAN_MR1 (API 17); older devices get getSize, which
        // can leave out system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * 获取屏幕真实的高度
     */
    public static int getScreenRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        // Same lookup as getScreenRealWidth; only the y component is returned.
        return point.y;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills widthPixels and heightPixels with the app's usable display area.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 是否是竖屏
     */
    public static boolean isPortrait(Context context) {
        // Any orientation other than ORIENTATION_PORTRAIT, including landscape and undefined,
        // gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}

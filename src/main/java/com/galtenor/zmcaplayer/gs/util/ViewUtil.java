/*
 * Static helpers for setting a view's image and for keeping the floating view's screen position in
 * the "playable_view_data" shared preferences. The position is one string in the form "x&y":
 * savePosition writes it and getPosition parses it.
 */
package com.galtenor.zmcaplayer.gs.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * @title 视图工具类
 */
public class ViewUtil {

    public static boolean showFlow = false;

    /**
     * 设置图片
     */
    public static void setImageSrc(ImageView view, Drawable drawable, String
            imageUrl) {
        if(view != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Parses the stored "x&y" string; for example, "120&480" gives {120, 480}. A missing value, or
     * one without "&", gives the default {0, 296}.
     */
    public static int[] getPosition(Context context) {
        int x = 0;
        int y = 296;
        String point = "";
        // Before Honeycomb the file is opened in private mode, otherwise in multi-process mode.
        // savePosition uses the same split, so reads and writes go to the same preferences.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
             point = context.getSharedPreferences("playable_view_data",
                    Context.MODE_PRIVATE).getString("position", "");
        }else {
             point = context.getSharedPreferences("playable_view_data",
                    Context.MODE_MULTI_PROCESS).getString("position", "");
        }
            if (!TextUtils.isEmpty(point) && point.contains("&")) {
                String[] p = point.split("&");
                String px = p[0];
                String py = p[1];
                x = Integer.valueOf(px);
                y = Integer.valueOf(py);
            }

        return new int[]{x, y};
    }

    /**
     * pos should follow the "x&y" form that getPosition parses; apply writes it to disk
     * asynchronously.
     */
    public static void savePosition(Context context, String pos) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            context.getSharedPreferences("playable_view_data", Context.MODE_PRIVATE)
                    .edit()
                    .putString("position", pos)
                    .apply();
        }else {
            context.getSharedPreferences("playable_view_data", Context.MODE_MULTI_PROCESS)
                    .edit()
                    .putString("position", pos)
                    .apply();
        }
    }
}

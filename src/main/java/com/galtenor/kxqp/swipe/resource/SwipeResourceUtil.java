/*
 * Static resource helpers that pass straight through to ResourceUtil2 for resource ids, colors and
 * the status bar height. getTypeface is the exception and returns no typeface.
 */
package com.galtenor.kxqp.swipe.resource;

import android.content.Context;
import android.graphics.Typeface;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Describe:Swipe项目资源工具类
 */
public class SwipeResourceUtil extends ResourceUtil2 {
    /**
     * Looks the id up through ResourceUtil2 instead of the inherited ResourceUtil2 lookup.
     */
    public static int getResourceId(Context context, String name) {
        return ResourceUtil2.getResourceId(context, name);
    }

    public static Typeface getTypeface(Context context) {
        // Returns null on every call, so callers need their own fallback typeface.
        return null;
    }

    public static int getcolor(Context context, String name) {
        return ResourceUtil2.getColor(context, name);
    }

    public static int getNotchStatusHeight(Context context) {
        return ResourceUtil2.getStatusBarHeight(context);
    }
}

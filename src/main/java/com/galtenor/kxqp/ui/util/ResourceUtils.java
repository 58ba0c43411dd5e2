package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.app.util.resource.DrawableUtil;

/**
 * DrawableUtil under the name the UI code uses; getDrawable is its drawable-by-name lookup.
 */
public class ResourceUtils extends DrawableUtil {

    public static Drawable getDrawable(Context ctx, String resName) {
        return getDrawableByName(ctx, resName);
    }
}

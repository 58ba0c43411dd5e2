/*
 * Static helpers that set a view's background, either from a given Drawable or from a drawable
 * resource id looked up through a Context or a Resources.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class Versioning {

    public static void setBackground(View target, Drawable drawable) {
        target.setBackground(drawable);
    }

    public static void setBackgroundDrawable(int resid, View target, Context context) {
        // Ids of zero or below are skipped and leave the current background unchanged; 0 is never
        // a valid resource id.
        if (resid > 0) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(resid);
            target.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(int resid, View target, Resources resources) {
        if (resid > 0) {
            Drawable drawable = resources.getDrawable(resid);
            target.setBackground(drawable);
        }
    }
}

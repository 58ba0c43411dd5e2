package com.mibelor.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Helpers for the player views.
 */
public final class PlayerUtils {
    private PlayerUtils() {
    }

    /**
     * The activity a view's context belongs to, or null.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

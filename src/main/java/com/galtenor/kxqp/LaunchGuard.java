package com.galtenor.kxqp;

import android.app.Activity;

/**
 * Tells whether a screen may still move on by itself (advance a guide page, open the next screen):
 * only while it is neither finishing nor destroyed.
 */
public class LaunchGuard {

    public static boolean isAllowed(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}

package com.galtenor.kxqp.gs.ui.medal;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

/**
 * Description: context and activity helpers, as ActivityUtils holds them, plus the status bar
 * styles of a page.
 */
public class ContextUtils {

    public static Context getAppContext(Context context) {
        return ActivityUtils.getAppContext(context);
    }

    public static boolean isActivityValid(Context context) {
        return ActivityUtils.isActivityValid(context);
    }

    public static boolean isActivityAlive(Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }

    public static boolean isContextFinished(Context context) {
        return ActivityUtils.isContextFinished(context);
    }

    public static boolean isActivityFinished(Activity activity) {
        return ActivityUtils.isActivityFinished(activity);
    }

    public static Activity toActivity(Context context) {
        return ActivityUtils.toActivity(context);
    }

    public static Context toActivityOrContext(Context context) {
        return ActivityUtils.toActivityOrContext(context);
    }

    public static void setTransparent(Activity activity) {
        StatusBarHelper.setTransparent(activity);
    }

    public static void setDarkText(Activity activity) {
        StatusBarHelper.setDarkIcons(activity);
    }
}

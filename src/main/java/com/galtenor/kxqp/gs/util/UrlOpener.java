package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.ShortCutActivity;

/**
 * Page and user facts the dialogs put into their reports and requests.
 */
public class UrlOpener {

    /** The report page of a dialog shown while a game starts: the shortcut screen or the launch page. */
    public static String getCurrentPage(Activity activity) {
        return activity instanceof ShortCutActivity ? "快捷方式" : "启动页";
    }

    /**
     * Whether the install came from an AppsFlyer campaign. This build records no AppsFlyer
     * attribution (SmtServService only forwards it to the statistics), so no user counts as one.
     */
    public static boolean isAfUser(Context context) {
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return GSUtil.isAppInstalled(context, packageName);
    }
}

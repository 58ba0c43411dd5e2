package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gs.helper.VivoChannelHelper;

import java.util.Set;

/**
 * Feature switches the plug-in side asks through OuterDateProvider.
 */
public class FeatureUtil {
    private static final String SP_DISPLAY_ENHANCE = "display_enhance_lists";

    /** The functions are hidden while the store channel's review control is on. */
    public static boolean isHideFunction(Context context) {
        return VivoChannelHelper.isControl2(context);
    }

    /** Whether the game list shows every game (the "global_config" switch; on unless turned off). */
    public static boolean isDisplayAllGames(Context context) {
        return SharedPrefsHelper.getInstance(context, "global_config").getBoolean("displayAllGames", true);
    }

    /** A game left out of display enhancement (listed in the display-enhance settings). */
    public static boolean isDisplayEnhanceExcluded(String pkg) {
        return isListed("excluded_packages", pkg);
    }

    /** A game display enhancement doesn't work with (listed in the display-enhance settings). */
    public static boolean isDisplayEnhanceUnsupported(String pkg) {
        return isListed("unsupported_packages", pkg);
    }

    private static boolean isListed(String key, String pkg) {
        Context context = com.zero.support.core.AppContext.getApplication();
        if (context == null || pkg == null) {
            return false;
        }
        Set<String> set = SharedPrefsHelper.getInstance(context, SP_DISPLAY_ENHANCE).getStringSet(key, null);
        return set != null && set.contains(pkg);
    }
}

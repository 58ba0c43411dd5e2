package com.galtenor.kxqp;

/**
 * The swipe launcher's launch state: whether its loading screen (swipe/LoadActivity) skips the
 * install step and starts the app at once.
 */
public class AppLaunchHelper {
    /** Set while an app is started without installing it first; LoadActivity then only starts it. */
    public static boolean skipInstall;
}

package com.galtenor.kxqp.gs.helper;

/**
 * Process-wide flags; reset() sets both back to false.
 */
public class GuideFlags {
    public static boolean isTipShown = false;
    public static boolean isGuideShown = false;

    public static void reset() {
        isTipShown = false;
        isGuideShown = false;
    }
}

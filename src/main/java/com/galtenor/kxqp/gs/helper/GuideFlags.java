package com.galtenor.kxqp.gs.helper;

/**
 * Process-wide flags; reset() sets both back to false.
 */
public class GuideFlags {
    public static boolean isTipShown = false;
    public static boolean isGuideShown = false;
    /** Whether tab clicks are counted in the statistics. */
    public static boolean statisticsEnabled = true;

    public static void reset() {
        isTipShown = false;
        isGuideShown = false;
    }
}

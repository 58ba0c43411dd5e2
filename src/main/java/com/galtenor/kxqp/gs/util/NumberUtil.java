package com.galtenor.kxqp.gs.util;

/**
 * Number parsing that never throws: text that is null, empty or not a number gives 0.
 */
public class NumberUtil {

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }
}

package com.galtenor.kxqp.ui.common.util;

/**
 * Turns the ids and codes that pages and servers hand over (numbers or their text) into the
 * int that statistics reports take.
 */
public class CouponCodeUtil {

    /**
     * The value as an int: a number is kept, its text is parsed, and anything else gives 0.
     */
    public static int resolve(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

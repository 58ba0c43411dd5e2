package com.galtenor.kxqp.ui.minify.util;

import java.util.Locale;

/**
 * Short counts for labels: below 10,000 as is, else in units of 10,000 (万) with one decimal
 * dropped when it is 0 (12000 -> "1.2万", 30000 -> "3万").
 */
public class NumberFormatter {

    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        int tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return String.format(Locale.US, "%d.%d万", tenths / 10, tenths % 10);
    }
}

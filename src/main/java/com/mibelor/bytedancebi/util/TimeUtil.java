/*
 * Converts milliseconds to whole seconds, truncating toward zero: 1999 becomes 1 and -1500 becomes
 * -1.
 */
package com.mibelor.bytedancebi.util;

public class TimeUtil {

    public static long millisecondeToSeconde(long ms) {
        return ms / 1000;
    }
}

/*
 * Reports a switch that is off: isEnabled always returns false.
 */
package com.galtenor.kxqp.gs.helper;

public class FlagHelper {
    public static boolean isEnabled() {
        return false;
    }
}

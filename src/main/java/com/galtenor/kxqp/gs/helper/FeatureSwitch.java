/*
 * Holds one global flag that stays off until code assigns enabled.
 */
package com.galtenor.kxqp.gs.helper;

public class FeatureSwitch {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}

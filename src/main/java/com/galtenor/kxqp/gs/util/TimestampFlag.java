/*
 * Mutable holder pairing a long value with an enabled flag; no logic.
 */
package com.galtenor.kxqp.gs.util;

public class TimestampFlag {

    public long value;
    public boolean enabled;

    public TimestampFlag(long value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}

package com.galtenor.kxqp.global;

/**
 * Process-wide settings that the accelerate screen sets up when it opens.
 */
public final class GlobalConfig {

    private GlobalConfig() {
    }

    // Nothing to load: no code reads state from here; the accelerate screen loads its own data (initDataInfo).
    public static void init() {
    }
}

package com.android.app.network.config;

/**
 * Debug switches of the network layer, set by the app's loggers at start.
 */
public class NetworkConfig {

    public static boolean debug = false;

    public static boolean debugLog = false;
}

package com.galtenor.kxqp;

import com.galtenor.kxqp.gs.util.ServerUrls;

/**
 * Shared state of the platform: the last update message posted for the engine's screen and the
 * base address of the platform's web service.
 */
public class GameState {
    public static String updateMessage;

    public static final String BASE_URL = ServerUrls.sdkHttpHost.endsWith("/")
            ? ServerUrls.sdkHttpHost.substring(0, ServerUrls.sdkHttpHost.length() - 1)
            : ServerUrls.sdkHttpHost;
}

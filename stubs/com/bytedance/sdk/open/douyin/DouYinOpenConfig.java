/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves. Sharing to
 * Douyin is not available here: the app is never reported installed and a share request is refused.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    private final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getClientKey() {
        return clientKey;
    }
}

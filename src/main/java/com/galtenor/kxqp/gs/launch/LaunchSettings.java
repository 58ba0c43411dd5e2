/*
 * sharedText and sharedTime are static, so every instance reads and writes the same values through
 * its instance setters, while enabled belongs to each instance.
 */
package com.galtenor.kxqp.gs.launch;

/**
 * 启动APP设置
 */
public class LaunchSettings {
    private boolean enabled;
    private static volatile String sharedText;
    private static volatile long sharedTime;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSharedText() {
        return sharedText;
    }

    public void setSharedText(String sharedText) {
        LaunchSettings.sharedText = sharedText;
    }

    public void setSharedTime(long sharedTime) {
        LaunchSettings.sharedTime = sharedTime;
    }
}

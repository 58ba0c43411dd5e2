package com.galtenor.kxqp.bean;

/**
 * What CustomIntentService works out about a game's download: whether nothing (no obb, no patch) is
 * left to fetch, and the time to keep as the last download time.
 */
public class CheckAppDownloadStateResult {
    public boolean downloadOver;
    public long lastDownloadTime;

    @Override
    public String toString() {
        return "CheckAppDownloadStateResult{downloadOver=" + downloadOver + ", lastDownloadTime=" + lastDownloadTime + '}';
    }
}

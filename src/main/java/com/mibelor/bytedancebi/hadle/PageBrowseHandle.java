/*
 * Times one page visit in wall-clock milliseconds. pageBrowseStart sets startTime, and
 * pageBrowseEnd stores the elapsed time in lastIntervalTime.
 */
package com.mibelor.bytedancebi.hadle;

/**
 * 浏览页面耗时计算
 */
public class PageBrowseHandle {
    public long startTime;
    public long lastIntervalTime;

    public void pageBrowseStart() {
        startTime = System.currentTimeMillis();
    }

    public void pageBrowseEnd() {
        // An end with startTime 0 (never started, or already ended) gives 0. For example, a start
        // at 1000 and an end at 4500 give 3500.
        if (startTime > 0) {
            lastIntervalTime = System.currentTimeMillis() - startTime;
            startTime = 0;
        } else {
            lastIntervalTime = 0;
        }
    }
}

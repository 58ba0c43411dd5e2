package com.galtenor.kxqp.gs.report;

import android.content.Context;
import android.os.SystemClock;

import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how the store rows' app icons load: the start of a load, and its success or failure
 * with the time since its start (the extra of the event, in ms; -1 when no start was seen). Each
 * event carries the icon's address.
 */
public class IconLoadReporter {
    private static final int EVENT_ICON_LOAD_START = 160001;
    private static final int EVENT_ICON_LOAD_SUCCESS = 160002;
    private static final int EVENT_ICON_LOAD_FAILED = 160003;
    private static volatile IconLoadReporter instance;
    private final Map<String, Long> startTimes = new HashMap<>();

    private IconLoadReporter() {
    }

    public static IconLoadReporter getInstance() {
        if (instance == null) {
            synchronized (IconLoadReporter.class) {
                if (instance == null) {
                    instance = new IconLoadReporter();
                }
            }
        }
        return instance;
    }

    public void onLoadStart(String url, Context context) {
        synchronized (startTimes) {
            startTimes.put(url, SystemClock.elapsedRealtime());
        }
        StatisticsManager2.getInstance().reportEvent(context, EVENT_ICON_LOAD_START, url, "0");
    }

    public void onLoadSuccess(String url, Context context) {
        StatisticsManager2.getInstance().reportEvent(context, EVENT_ICON_LOAD_SUCCESS, url, String.valueOf(elapsed(url)));
    }

    public void onLoadFailed(String url, Context context) {
        StatisticsManager2.getInstance().reportEvent(context, EVENT_ICON_LOAD_FAILED, url, String.valueOf(elapsed(url)));
    }

    private long elapsed(String url) {
        Long start;
        synchronized (startTimes) {
            start = startTimes.remove(url);
        }
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }
}

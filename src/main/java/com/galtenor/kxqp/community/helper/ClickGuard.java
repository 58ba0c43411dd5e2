package com.galtenor.kxqp.community.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止快速重复点击：同一个 View 在间隔内的再次点击被丢弃
 */
public class ClickGuard {
    private static final long INTERVAL = 500L;
    private static int lastViewId = View.NO_ID;
    private static int lastViewHash;
    private static long lastClickTime;

    /**
     * @return true 表示本次点击过快，应忽略
     */
    public static synchronized boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        int id = view == null ? View.NO_ID : view.getId();
        int hash = System.identityHashCode(view);
        boolean same = hash == lastViewHash || (id != View.NO_ID && id == lastViewId);
        boolean fast = same && now - lastClickTime < INTERVAL;
        lastViewHash = hash;
        lastViewId = id;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static boolean isFastDoubleClick(View view) {
        return isFastClick(view);
    }

    public static boolean isRepeatClick(View view) {
        return isFastClick(view);
    }

    public static boolean isRapidClick(View view) {
        return isFastClick(view);
    }

    public static boolean isRepeatedClick(View view) {
        return isFastClick(view);
    }

    public static boolean shouldIgnore(View view) {
        return isFastClick(view);
    }

    public static boolean isBlocked(View view) {
        return isFastClick(view);
    }

    public static boolean check(View view) {
        return isFastClick(view);
    }
}

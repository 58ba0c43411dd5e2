package com.galtenor.kxqp.gs.discover.common;

import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 500ms 的点击被忽略
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}

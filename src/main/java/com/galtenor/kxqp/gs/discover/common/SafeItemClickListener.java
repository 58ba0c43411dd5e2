package com.galtenor.kxqp.gs.discover.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表条目防重复点击：距上次有效点击不足 500ms 的点击被忽略
 */
public abstract class SafeItemClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeItemClick(parent, view, position, id);
    }

    protected abstract void onSafeItemClick(AdapterView<?> parent, View view, int position, long id);
}

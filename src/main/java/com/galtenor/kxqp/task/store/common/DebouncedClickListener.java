/*
 * Reports every click to the tracker, but forwards a click to onSafeClick only if more than 1000
 * ms have passed since the last forwarded one. For example, after a forwarded click at 5000 ms, a
 * click at 5800 is dropped and one at 6001 passes.
 */
package com.galtenor.kxqp.task.store.common;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            onSafeClick(view);
        }
    }
    
    /**
     * 子类实现的真实点击事件
     */
    protected abstract void onSafeClick(View view);
}

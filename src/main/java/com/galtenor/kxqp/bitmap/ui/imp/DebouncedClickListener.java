/*
 * Reports every click to the tracker, but forwards it to onDebouncedClick only when more than 1000
 * ms have passed since the last forwarded click.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public abstract class DebouncedClickListener implements View.OnClickListener{
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        // 动态插桩埋点代码
        Tracker.onClick(v);

        long diffTime = System.currentTimeMillis() - mLastClickTime;
        // A negative gap, from a clock set back, also passes.
        if (diffTime > 1000 || diffTime < 0) {
            mLastClickTime = System.currentTimeMillis();
            onDebouncedClick(v);
        }
    }

    protected abstract void onDebouncedClick(View view) ;
}

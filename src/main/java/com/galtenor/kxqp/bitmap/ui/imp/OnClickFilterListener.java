/*
 * Forwards a click to onFilterClick only when more than 1000 ms have passed since the last
 * forwarded click; a negative interval, from a clock set back, also passes.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.view.View;

/**
 * @des 防快速点击
 **/
public abstract class OnClickFilterListener implements View.OnClickListener {
    private long mLastClikTime = 0;

    @Override
    public void onClick(View v) {
        long interval = System.currentTimeMillis() - mLastClikTime;
        // 超出快速点击的间隔，则响应
        if (interval > 1000 || interval < 0) {
            mLastClikTime = System.currentTimeMillis();
            onFilterClick(v);
        }
        // 点击太快，不响应此次点击事件
    }

    protected abstract void onFilterClick(View view);
}

package com.galtenor.kxqp.gs.listener;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

/**
 * Click listener that reports every click to the tracker before handing it to onViewClick.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}

/*
 * Passes a view click, with the list position fixed at construction, to an ItemClickCallback after
 * first reporting the click through Tracker.onClick.
 */
package com.mibelor.ggspace.main.listener;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public final class ItemClickListener implements View.OnClickListener {

    final ItemClickCallback callback;
    /**
     * Captured once, so this listener always reports the position it was built with.
     */
    final int position;

    public ItemClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // A null callback makes this throw NullPointerException after the click is tracked.
        callback.onItemClick(position, v);
    }

    public interface ItemClickCallback {
        void onItemClick(int position, View v);
    }
}

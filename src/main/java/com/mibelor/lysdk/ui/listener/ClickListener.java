/*
 * Forwards a view click to a ClickCallback along with the fixed position the listener was built
 * with.
 */
package com.mibelor.lysdk.ui.listener;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public final class ClickListener implements View.OnClickListener {

final int position;
final ClickCallback callback;

public ClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
        }

@Override
public void onClick(View view) {
        // The view is passed to the analytics Tracker before the callback runs.
        Tracker.onClick(view);
        callback.onItemClick(position, view);
        }


public interface ClickCallback {
    void onItemClick(int position, View view);
}
}

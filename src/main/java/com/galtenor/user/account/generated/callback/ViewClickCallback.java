/*
 * Adapts a view click to a shared handler keyed by a fixed index. Each click goes to the tracker
 * first and is then forwarded, with the index and the clicked view, to the handler.
 */
package com.galtenor.user.account.generated.callback;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

public final class ViewClickCallback implements android.view.View.OnClickListener {
    final ClickHandler handler;
    final int index;

    public ViewClickCallback(ClickHandler handler, int index) {
        this.handler = handler;
        this.index = index;
    }
    @Override
    public void onClick(View p0) {
        //插入打点用callback
        Tracker.onClick(p0);
        handler.handleClick(index, p0);
    }

    public interface ClickHandler {
        void handleClick(int index, View view);
    }
}

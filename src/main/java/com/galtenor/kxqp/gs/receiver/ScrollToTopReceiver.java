/*
 * Forwards the scroll-to-top broadcast action to the listener given at construction; other actions
 * are ignored.
 */
package com.galtenor.kxqp.gs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收-回到顶部
 */
public class ScrollToTopReceiver extends BroadcastReceiver {

    private ScrollToTopListener listener;
    public ScrollToTopReceiver(ScrollToTopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.receiver.BroadcastReceiver.ACTION_SCROLL_TO_TOP".equals(intent.getAction())) {

            // A null listener would throw here, so one must be supplied.
            listener.onCalledScrollToTop();
        }
    }

    public interface ScrollToTopListener {
        void onCalledScrollToTop();
    }
}

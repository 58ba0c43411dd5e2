/*
 * Listens for two package-prefixed broadcast actions and forwards each one to a RefreshListener as
 * onRefresh. It registers itself with the given context in its constructor, so it stays live from
 * creation until stop unregisters it.
 */
package com.galtenor.kxqp.gs.ui.component.subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 订阅刷新广播
 */
public class SubscribeRefreshListener extends BroadcastReceiver {

    private Context context;
    private RefreshListener listener;

    public SubscribeRefreshListener(Context context, RefreshListener listener) {
        this.context = context;
        this.listener = listener;
        // Registration happens here, so each instance should be stopped exactly once;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        register();
    }

    public void stop() {
       unregister();
    }

    private void register() {
        String pkg = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction(pkg + ".ACTION_REFRESH_NOTICE_MSG");
        filter.addAction(pkg + "gspace.intent.action.PACKAGE_ADDED");
        context.registerReceiver(this, filter);
    }

    private void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        String pkg = c.getPackageName();
        // The same two action strings used in register are checked again before notifying.
        boolean event = action.equals(pkg + ".ACTION_REFRESH_NOTICE_MSG")
                || action.equals(pkg + "gspace.intent.action.PACKAGE_ADDED");
        if (!event) return;
        // With a null listener the broadcast does nothing.
        if (this.listener != null){
            this.listener.onRefresh();
        }
    }

    public interface RefreshListener {

        void onRefresh();

    }
}

/*
 * Relays each broadcast it receives to an optional listener as a callback with no arguments,
 * dropping the context and intent; without a listener the broadcast is ignored.
 */
package com.galtenor.kxqp.util.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to the listener, if one is set.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private OnReceiveListener listener;

    public IabBroadcastReceiver() {
    }

    public IabBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The no-argument constructor leaves the listener null, so this check is needed for such
        // instances.
        if (listener != null) {
            listener.onBroadcast();
        }
    }

    public interface OnReceiveListener {
        void onBroadcast();
    }
}

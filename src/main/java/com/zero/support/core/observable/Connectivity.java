package com.zero.support.core.observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, kept current from the connectivity broadcasts.
 */
public class Connectivity extends Observable<NetworkInfo> {
    private final ConnectivityManager manager;

    @SuppressWarnings("deprecation")
    public Connectivity(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setValue(manager != null ? manager.getActiveNetworkInfo() : null);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setValue(manager != null ? manager.getActiveNetworkInfo() : null);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }
}

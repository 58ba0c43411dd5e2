package com.zero.support.core.observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.zero.support.core.AppContext;

/**
 * The intents of one broadcast action, each published as this observable's value. The receiver
 * is registered on the application context while the observable exists.
 */
public class BroadcastObservable extends Observable<Intent> {

    public BroadcastObservable(String action) {
        Context context = AppContext.getApplication();
        if (context != null) {
            ContextCompat.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setValue(intent);
                }
            }, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
}

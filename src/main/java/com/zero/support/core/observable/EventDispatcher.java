package com.zero.support.core.observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zero.support.core.AppContext;

/**
 * Hands each broadcast of the given actions to its observers as an event. Events are not kept:
 * an observer added later does not get the last one.
 */
public class EventDispatcher extends Observable<Intent> {

    public EventDispatcher(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        AppContext.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent);
            }
        }, filter);
    }

    @Override
    protected void dispatch(Observer<Intent> observer, boolean now) {
        if (!now) {
            super.dispatch(observer, false);
        }
    }
}

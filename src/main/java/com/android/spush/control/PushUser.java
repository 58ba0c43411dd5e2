package com.android.spush.control;

import android.content.Context;
import android.content.Intent;

import com.android.spush.SPushMustDataImp;
import com.android.spush.handler.BaseNotificationHandler;

/**
 * The message-center push inside the background service: it gets the service's start commands and
 * acts on the ones that are its own.
 */
public abstract class PushUser {
    protected Context mContext;
    protected SPushMustDataImp mustData;
    protected BaseNotificationHandler handler;

    public void onCreate(Context context, SPushMustDataImp data) {
        mContext = context.getApplicationContext();
        mustData = data;
    }

    public void setHandle(BaseNotificationHandler handler) {
        this.handler = handler;
    }

    /**
     * Called on each start of the service; items arrive through {@link #handle}.
     */
    public void start(Intent intent, int flags) {
    }

    /**
     * Acts on a start command of the push; true when it was one.
     */
    public abstract boolean handle(Intent intent, String action);

    public void onDestroy() {
        handler = null;
    }
}

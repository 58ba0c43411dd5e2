package com.android.spush.handler;

import android.content.Context;

import com.android.spush.PushItem;

/**
 * Shows message-center items as notifications and acts on their clicks.
 */
public abstract class BaseNotificationHandler {
    protected final Context context;
    protected final String broadcastName;

    public BaseNotificationHandler(Context context, String broadcastName) {
        this.context = context;
        this.broadcastName = broadcastName;
    }

    public abstract void pushNotification(PushItem item);

    /**
     * Acts as if the notification of the item was tapped; true when handled.
     */
    public abstract boolean simulateClick(PushItem item);
}

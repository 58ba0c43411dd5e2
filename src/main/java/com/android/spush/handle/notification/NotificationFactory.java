/*
 * Always returns a new NotifyOpNotificationHandler for the given context.
 */
package com.android.spush.handle.notification;

import android.content.Context;

import com.android.spush.handler.BaseNotificationHandler;

public class NotificationFactory {
    public BaseNotificationHandler createHandler(Context context) {
        return new NotifyOpNotificationHandler(context);
    }
}

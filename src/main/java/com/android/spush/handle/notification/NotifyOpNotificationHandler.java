package com.android.spush.handle.notification;

import android.content.Context;

/**
 * The notification handler of the message-center push.
 */
public class NotifyOpNotificationHandler extends BaseOpNotificationHandler {
    public NotifyOpNotificationHandler(Context context) {
        super(context, context.getPackageName() + ".spush.notify");
    }
}

package com.android.spush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.spush.handle.click.PushItemClickFactory;
import com.google.gson.Gson;

/**
 * Posts message-center items as system notifications; a tap comes back to the push service with
 * {@link #ACTION_CLICK} and the item.
 */
public class NotificationManagerUtil {
    public static final String ACTION_CLICK = ".spush.action.click";
    public static final String EXTRA_ITEM = "push_item";
    private static final String CHANNEL_ID = "spush_messages";
    private static final Gson GSON = new Gson();

    public static void createNotification(Context context, PushItem item, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || item == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(context.getPackageName() + ACTION_CLICK);
        click.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        click.putExtra(EXTRA_ITEM, GSON.toJson(item));
        int requestCode = (int) item.id;
        PendingIntent pending = PendingIntent.getService(context, requestCode, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(item.title)
                .setContentText(item.content)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(pending);
        manager.notify(requestCode, builder.build());
    }

    /**
     * A tapped notification: the item is marked read and its link followed.
     */
    public static void handleClick(Context context, PushItem item) {
        if (item == null) {
            return;
        }
        SPushDBHelper.getInstance(context).setItemRead(item.category, item.id);
        PushItemClickFactory.createHandlerForOnlyNotification(context).handlePushItem(item);
    }

}

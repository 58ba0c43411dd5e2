package com.galtenor.kxqp.util;

import android.app.NotificationManager;
import android.content.Context;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * The ongoing notification shown while speed mode is switched on or off. show(key) posts the text
 * of the string resource named key (e.g. "ongoing_on", "ongoing_off") with a running progress bar;
 * dismiss() takes it away when the switch is done.
 */
public class OngoingNotifier {
    private static final int NOTIFY_ID = 0x5EED;
    private static OngoingNotifier instance;
    private Context context;

    private OngoingNotifier() {
    }

    public static synchronized OngoingNotifier getInstance() {
        if (instance == null) {
            instance = new OngoingNotifier();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(String key) {
        if (context == null) {
            return;
        }
        new NotificationHelper.NotificationBuilder()
                .setTitle(ResourceUtil2.getString(context, "app_name"))
                .setContent(ResourceUtil2.getString(context, key))
                .setOngoing(true)
                .setProgress(100, 0, true)
                .setNotifyId(NOTIFY_ID)
                .setShouldNotify(true)
                .build(context);
    }

    public void dismiss() {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
    }
}

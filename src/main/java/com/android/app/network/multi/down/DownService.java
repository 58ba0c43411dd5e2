/*
 * Abstract Android service that hosts a DownTaskManager, hands it to binding clients as their
 * binder, and applies a subclass-supplied config when created. Foreground mode is switched by
 * start commands whose action is the package name plus a fixed suffix. Each switch runs on a
 * dedicated handler thread, where the foreground flag turns repeated requests into no-ops.
 * Subclasses supply the notification and the config; teardown releases the manager and ends the
 * thread.
 */
package com.android.app.network.multi.down;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class DownService extends Service {
    public DownTaskManager downManager;
    public DownService service;
    public Handler handler;
    public NotificationManager notificationManager;
    public Map<String, Integer> idMap = new HashMap<>();
    public boolean foreground = false;

    public abstract void startForegroundNotification();

    public abstract DownConfig createConfig();

    public static NotificationManager notificationManagerOf(DownService service) {
        return service.getNotificationManager();
    }

    /**
     * Looks up the system notification manager on first use and caches it for later calls.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return downManager;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        downManager = new DownTaskManager(service);
        // A null config skips setConfig, so the manager gets no config from this service.
        DownConfig config = createConfig();
        if (config != null) {
            downManager.setConfig(config);
        }
        // Posting all foreground switches to this single thread runs them one at a time, in
        // arrival order.
        HandlerThread thread = new HandlerThread("DownService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, gives an empty action that matches neither
        // branch.
        String action = intent == null ? "" : intent.getAction();
        // Foreground state is switched on the handler thread via package-prefixed actions
        if (TextUtils.equals(action, service.getPackageName() + "action.stopForeground")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read and written only on the handler thread.
                    if (foreground) {
                        stopForeground(true);
                        notificationManagerOf(DownService.this).cancel(20734);
                        foreground = false;
                    }
                }
            });
        } else if (TextUtils.equals(action, service.getPackageName() + "action.startForeground")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!foreground) {
                        startForegroundNotification();
                        foreground = true;
                    }
                }
            });
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downManager != null) {
            downManager.release();
        }
        // Leaves foreground mode even if no stop command arrived, then quits the looper to end the
        // handler thread.
        stopForeground(true);
        handler.getLooper().quit();
    }
}

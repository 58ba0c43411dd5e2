package com.galtenor.kxqp.avds.recevier;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.zero.support.core.AppContext;

import java.util.List;

/**
 * Watches the home key (the system-dialog close broadcast with reason "homekey"). An instance runs
 * its runnable when the key is pressed; the static receiver marks that a home-key ad is due when
 * the app comes back.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeKeyEventReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * True after the home key left the app, until the home-key ad check has run.
     */
    public static boolean checkHomeAd = false;
    private static String packageName;
    private static HomeKeyEventReceiver sReceiver;

    private Runnable runnable;

    public static void init(String pkg) {
        packageName = pkg;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        Log.d(TAG, "onReceive: reason " + reason);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            checkHomeAd = true;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static void registerReceive(Context context) {
        if (context == null || sReceiver != null) {
            return;
        }
        sReceiver = new HomeKeyEventReceiver();
        context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unRegisterReceive(Context context) {
        if (context == null || sReceiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(sReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unRegisterReceive: " + e.getMessage());
        }
        sReceiver = null;
    }

    /**
     * The app went to the background: a home-key ad is due when it comes back only if the home
     * key sent it there.
     */
    public static void onStop() {
        if (!isUIForeground()) {
            Log.d(TAG, "onStop: left the foreground, checkHomeAd " + checkHomeAd);
        }
    }

    /**
     * Whether a process of this app shows its UI in the foreground.
     */
    public static boolean isUIForeground() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return false;
        }
        String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.startsWith(pkg)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

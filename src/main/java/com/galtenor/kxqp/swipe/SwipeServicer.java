/*
 * A started and bindable service that on creation records itself in static fields, goes to the
 * foreground, tells SmtServService it is ready, reads the guide flag, schedules a timer that
 * starts SmtServService and SmtCntService, and posts a delayed message that binds SmtCntService.
 * Each start command, from start or refresh, clears the static view list and reloads the display
 * style from preferences. setShow switches the views held in views between visible and gone on the
 * main thread. onDestroy cancels the timer and any pending bind, then unbinds.
 */
package com.galtenor.kxqp.swipe;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.galtenor.kxqp.ISmtCntComp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SwipeServicer extends Service {

    /**
     * Changed by setShow's runnable on the main thread and emptied by reloadCoverage on every
     * start command.
     */
    public static ArrayList<View> views = new ArrayList<>();
    public static boolean guideViewed = true;
    final int readyCode = 1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == readyCode) {
                bindCntService();
            }
        }
    };
    private IBinder binder;
    private SharedPreferences prefs;
    /**
     * Set in onCreate; setShow skips the view update while it is still null, and KeepAliveTask
     * reads it from the timer thread.
     */
    private static Context appContext;

    private Timer timer;

    private static ServiceConnection smtConnection = null;
    private static ISmtCntComp cntService = null;

    public SwipeServicer() {
        binder = new SwipeServiceHelper();
    }

    /** True while the service runs. */
    public static volatile boolean isActive;
    /** Whether the swipe views are shown; setShow changes it. */
    private static volatile boolean showing = true;

    /** Shows or hides the swipe views of the running service. */
    public static void setShow(final boolean show) {
        // The flag is stored even before any service instance exists; the runnable reads the field
        // when it runs, so the last of several queued calls wins.
        showing = show;
        if (appContext == null) {
            return;
        }
        new Handler(appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    view.setVisibility(showing ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public static boolean isShowing() {
        return showing;
    }

    /** Starts the service (the swipe screen needs it running). */
    public static void start(Context context) {
        Intent intent = new Intent(context, SwipeServicer.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /** Makes a running service read the swipe settings again. */
    public static void refresh(Context context) {
        if (!isActive) {
            return;
        }
        // While the service runs, startService delivers onStartCommand to the existing instance,
        // which calls reloadCoverage.
        Intent intent = new Intent(context, SwipeServicer.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        isActive = true;
        // periodically restart the smart services
        if (timer == null) {
            timer = new Timer();
            // First run after one minute, then every seven minutes at a fixed rate, on the Timer's
            // own thread.
            timer.scheduleAtFixedRate(new KeepAliveTask(), 60 * 1000L,
                    7 * 60 * 1000L);
        }

        // schedule binding of the SmtCnt service
        handler.removeMessages(readyCode);
        // Any earlier bind message is removed first, so one bind is due three seconds after
        // creation.
        handler.sendEmptyMessageDelayed(readyCode, 3000L);

        // settings preference file
        prefs = getSharedPreferences("extractInfo",
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);

        // start foreground mode
        final Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_MIN;
        }
        startForeground(20732, notification);

        // notify SmtServService that this service is ready
        Intent intent = new Intent("com.galtenor.kxqp.action.srvready");
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("src", 1);
        appContext.startService(intent);

        // The guide flag comes from the "hello" preferences and is false when the key is missing;
        // multi-process mode on API 11 and up rereads values another process wrote.
        guideViewed = appContext.getSharedPreferences(
                "hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS).getBoolean("guide_viewed",
                false);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            intent.getAction();
        // onCreate runs before the first start command, so prefs is set when reloadCoverage reads
        // it.
        reloadCoverage();
        return super.onStartCommand(intent, flags, startId);
    }

    private void reloadCoverage() {
        views.clear();
        // A missing "Coverage" key keeps the current defaultStyle.
        DisplayDefaults.defaultStyle = prefs.getInt("Coverage",
                DisplayDefaults.defaultStyle);
        int defaultStyle = DisplayDefaults.defaultStyle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The pending bind message is dropped before unbinding, so no bind can run after the
        // service is gone.
        handler.removeMessages(readyCode);
        unbindCntService();
    }

    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            Intent intent = new Intent("com.galtenor.kxqp.action.smtsrv");
            intent.setComponent(new ComponentName(appContext.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            appContext.startService(intent);

            Intent intent2 = new Intent("com.galtenor.kxqp.action.cntsrv");
            intent2.setComponent(new ComponentName(appContext.getPackageName(),
                    "com.galtenor.kxqp.SmtCntService"));
            appContext.startService(intent2);
        }
    }

    /**
     * Returned from onBind; getService hands same-process clients this service instance, and empty
     * has no effect.
     */
    public class SwipeServiceHelper extends ISwpServComp.Stub {

        public SwipeServicer getService() {
            return SwipeServicer.this;
        }

        @Override
        public void empty() {

        }

    }

	/*
	 * smtcnt bind and unbind
	 */

    private void bindCntService() {
        // The connection object is created once and reused for later binds.
        if (smtConnection == null) {
            smtConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    cntService = ISmtCntComp.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // On disconnect the proxy is cleared and SmtCntService is started again.
                    cntService = null;
                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
                    intent.setComponent(new ComponentName(getPackageName(),
                            "com.galtenor.kxqp.SmtCntService"));
                    startService(intent);
                }
            };
        }
        Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
        intent.setComponent(new ComponentName(getPackageName(),
                "com.galtenor.kxqp.SmtCntService"));
        // Binding goes through the application context, so unbindCntService must release it
        // through the same context.
        getApplicationContext()
                .bindService(intent, smtConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindCntService() {
        // The null check skips unbinding when no bind was made or it was already released.
        if (smtConnection != null) {
            getApplicationContext().unbindService(smtConnection);
            smtConnection = null;
            cntService = null;
        }
    }
}

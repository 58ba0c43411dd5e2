/*
 * Lifecycle observer that runs platform setup on the serial thread pool when ON_CREATE is
 * delivered. If the platform is not yet loaded, it starts it through PlatSdk.initVM, using the
 * loadingPLT flag as a guard. If it is already loaded, on API 24 and up it passes the
 * foreground-service setting to cleanProcess. Both paths forbid com.android.vending from starting
 * external apps until two "platform" prefs flags are set, and data isolation is initialized last.
 */
package com.galtenor.kxqp.gs.main;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class PLTObserver implements LifecycleObserver {
    private Context appContext;
    /**
     * Set before loadPLT runs and cleared at its end, including after a caught failure, so a later
     * ON_CREATE can try again.
     */
    private boolean loadingPLT = false;

    public PLTObserver(Context appContext) {
        // Falls back to the given context when it has no application context.
        Context context = appContext.getApplicationContext();
        if (context == null) {
            context = appContext;
        }
        this.appContext = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void initPLT() {
        Log.d("PLTObserver", String.format("PLTObserver/initPLT:thread(%s)", Thread.currentThread().getName()));
        // The work runs on ThreadPool.serial rather than on the thread that delivers ON_CREATE.
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                boolean ptLoaded = GameUtil.isPtLoaded();
                Log.d("PLTObserver", String.format("PLTObserver/initPLT:thread(%s) ptLoaded(%s)",
                        Thread.currentThread().getName(), ptLoaded));
                if (!ptLoaded) {
                    //PLT没有加载，检查后台任务线程
                    if (!loadingPLT) {
                        loadingPLT = true;
                        loadPLT();
                    }
                } else {
                    //PLT已经被加载，则确认一下服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        syncForegroundService();
                    }

                    //play服务禁止外启
                    if (GameUtil.isPtLoaded()) {
                        SharedPrefsHelper settingsHelper = SharedPrefsHelper.open(appContext, "platform");
                        boolean setting = settingsHelper.getBoolean("gp_ext_apps_invisible", false);
                        boolean setting2 = settingsHelper.getBoolean("gp_ext_apps_invisible2", false);
                        if (!setting || !setting2) {
                            settingsHelper.putBoolean2("gp_ext_apps_invisible", true);
                            settingsHelper.putBoolean2("gp_ext_apps_invisible2", true);
                            String[] allShow = new String[]{"__ALL_EXTERNAL__"};
                            GSUtil.setForbidExternalStart(GameLibManager.getInstance(), "com.android.vending",
                                    allShow, true, "PLTObserver");
                        }
                    }
                }
                // Runs after either branch, including when the load attempt failed or was skipped
                // because one was already in progress.
                GSUtil.initDataIsolation(appContext);
            }
        });
    }

    private void loadPLT() {
        boolean ptLoaded = GameUtil.isPtLoaded();
        // If the platform is already loaded, nothing is started and the flag is only cleared.
        if (!ptLoaded) {
            try {
                // The cast assumes the application context is an Application; a ClassCastException
                // is caught below with any other Exception.
                PlatSdk.getInstance().initVM((Application) appContext.getApplicationContext());
                //play服务禁止外启
                SharedPrefsHelper settingsHelper = SharedPrefsHelper.open(appContext, "platform");
                boolean setting = settingsHelper.getBoolean("gp_ext_apps_invisible", false);
                boolean setting2 = settingsHelper.getBoolean("gp_ext_apps_invisible2", false);
                // Same once-only rule as in initPLT, applied right after a successful initVM and
                // skipped if initVM throws.
                if (!setting || !setting2) {
                    settingsHelper.putBoolean2("gp_ext_apps_invisible", true);
                    settingsHelper.putBoolean2("gp_ext_apps_invisible2", true);
                    String[] allShow = new String[]{"__ALL_EXTERNAL__"};
                    GSUtil.setForbidExternalStart(GameLibManager.getInstance(), "com.android.vending",
                            allShow, true, "PLTObserver");
                }
                LogUtil2.d("PLTObserver", String.format("PLTObserver/loadPLT:thread(%s) finish",
                        Thread.currentThread().getName()));
            } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                e.printStackTrace();
                Log.e("PLTObserver", "PLTObserver/loadPLT:" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PLTObserver", "PLTObserver/loadPLT:" + e.toString());
            }
            loadingPLT = false;
        } else {
            loadingPLT = false;
        }
    }

    private void syncForegroundService() {
        SharedPrefsHelper shareInfoSP = SharedPrefsHelper.open(appContext, "sp_total_info");
        // Defaults to false, which gives cleanProcess(0) when the key was never written; true
        // gives cleanProcess(1).
        Boolean switcher = shareInfoSP.getBoolean(".foreground.service.switcher", false);
        if (GameUtil.isPtLoaded()) {
            PlatSdk.getInstance().cleanProcess(switcher ? 1 : 0);
        }
    }
}

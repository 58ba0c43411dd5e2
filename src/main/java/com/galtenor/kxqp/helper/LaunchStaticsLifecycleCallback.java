/*
 * Measures cold start by reporting the time between launch milestones to BiEventManager on a
 * statistics thread. The constructor takes the app launch time and reports an opening event at
 * once. As an activity lifecycle callback, it reports the interval when the welcome or splash
 * activity is created. When MainActivity is created, it registers itself on that activity's
 * fragment manager, reports the last interval when MainFragment is created, and then unregisters
 * from both. lastLaunchTime is the shared state, so each interval runs from the previous milestone
 * rather than from app start.
 */
package com.galtenor.kxqp.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.HelloActivity;

import statistics.BiEventManager;

import com.galtenor.kxqp.util.LogUtil;

import common.PayConstants;

public class LaunchStaticsLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Millisecond time of the previous milestone; each reportLaunchInterval reads it and then
     * moves it forward.
     */
    public long lastLaunchTime;

    public LaunchStaticsLifecycleCallback(long appLaunchTime) {
        lastLaunchTime = appLaunchTime;
        // The opening event carries interval 0 and marks where measurement begins.
        reportColdLaunch("冷启动-启动op", 0, false);
    }

    /**
     * Logs on the caller's thread, then hands the report to ThreadPool.statistic so lifecycle
     * callbacks don't do the reporting work; success is sent as the string "true" or "false".
     */
    public final void reportColdLaunch(final String eventName, final int interval, final boolean success) {
        LogUtil.d("LaunchStatics", "reportColdLaunchStatics " + eventName + " : " + interval);
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                BiEventManager.getInstance().reportEvent(null, "冷启动", eventName, null, interval, null, String.valueOf(success), 0, null, null);
            }
        });
    }

    public final void reportLaunchInterval(String eventName, boolean success) {
        long now = System.currentTimeMillis();
        // Example: with lastLaunchTime 1000 and now 1350, the interval is 350, and 1350 becomes
        // the base for the next milestone; the int cast keeps values up to Integer.MAX_VALUE
        // milliseconds exact.
        long interval = now - lastLaunchTime;
        lastLaunchTime = now;
        reportColdLaunch(eventName, (int)interval, success);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if(activity == null) return;
        // A null result from shouldReport lets reporting go ahead; only an explicit false stops
        // it.
        Boolean report = PayConstants.shouldReport();
        if(report != null && !report) return;

        String className = activity.getClass().getName();
        if(HelloActivity.class.getName().equals(className)) {
            reportLaunchInterval("冷启动-欢迎页展示", false);
        } else if (SplashActivity.class.getName().equals(className)) {
            reportLaunchInterval("冷启动-开屏广告展示", false);
        }
        else if(MainActivity.class.getName().equals(className)) {
            // The true flag registers recursively, so fragments nested inside other fragments also
            // reach onFragmentCreated and MainFragment is caught wherever it is hosted.
            if(activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                if (fragmentManager != null)
                    fragmentManager.registerFragmentLifecycleCallbacks(this,true);
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        String className = null;
        if(f != null) className = f.getClass().getName();
        if(className == null) return;
        // Only MainFragment ends the measurement; any other fragment is ignored and the callback
        // stays registered.
        if(className.equals(MainFragment.class.getName())) {
            reportLaunchInterval("冷启动-进入启动页", true);
            // Removing the callback from both the fragment manager and the application makes the
            // final event fire once; any exception is swallowed so the fragment's creation goes
            // on.
            try {
                if(fm != null) fm.unregisterFragmentLifecycleCallbacks(this);
                Activity activity = f.getActivity();
                if(activity != null) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            } catch (Exception e) {}
        }
    }
}

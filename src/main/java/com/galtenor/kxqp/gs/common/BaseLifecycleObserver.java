package com.galtenor.kxqp.gs.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity lifecycle callbacks that do nothing by default; a process registers a subclass on its
 * Application and overrides the events it watches. log writes under the subclass's name.
 */
public abstract class BaseLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    protected final String TAG = getClass().getSimpleName();

    protected void log(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.zero.support.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.zero.support.core.AppContext;

import java.lang.ref.WeakReference;

/**
 * Tracks the resumed (top) activity of the app and gives each activity its FragmentHost, held by
 * a retained InjectFragment added to the activity.
 */
public final class ActivityHolder {

    private static final String TAG = "com.zero.support.core.app.InjectFragment";
    private static final ActivityHolder INSTANCE = new ActivityHolder();
    private static boolean initialized;

    private final MutableLiveData<Activity> activityLiveData = new MutableLiveData<>();
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking the activities of the application; later calls do nothing.
     */
    public static synchronized void init() {
        Application application = AppContext.getApplication();
        if (initialized || application == null) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.current = new WeakReference<>(activity);
                INSTANCE.activityLiveData.setValue(activity);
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
                if (INSTANCE.current.get() == activity) {
                    INSTANCE.current = new WeakReference<>(null);
                }
            }
        });
    }

    public MutableLiveData<Activity> getActivityLiveData() {
        return activityLiveData;
    }

    public static Activity getCurrentActivity() {
        return INSTANCE.current.get();
    }

    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    /**
     * The activity's FragmentHost, adding the InjectFragment that holds it on first use.
     */
    public static FragmentHost getHost(Activity activity) {
        android.app.FragmentManager manager = activity.getFragmentManager();
        InjectFragment fragment = (InjectFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new InjectFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment.getFragmentHost();
    }

    public static FragmentHost getFragmentHost(Activity activity) {
        return getHost(activity);
    }
}

/*
 * Static helpers that resolve a Context to the Activity behind it and act on that Activity only
 * while it is alive. toActivity and toFragmentActivity unwrap ContextWrapper layers until they
 * reach the wanted type or run out. The liveness checks, finish calls and start helpers all go
 * through that lookup. When no Activity can be found, the plain start helper falls back to the
 * given context with a new-task flag, while the for-result helper does nothing.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Description: helper to deal with activity or context
 */
public class ActivityUtils {

    /**
     * Returns the application context when the platform provides one, and otherwise the given
     * context itself; a null context gives null.
     */
    public static Context getAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    /**
     * True only when the context leads to an Activity that is neither finishing nor destroyed; any
     * context with no Activity behind it gives false.
     */
    public static boolean isActivityValid(Context context) {
        return isActivityAlive(toActivity(context));
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isContextFinished(Context context) {
        return isActivityFinished(toActivity(context));
    }

    public static boolean isActivityFinished(Activity activity) {
        return !isActivityAlive(activity);
    }

    /**
     * An Application has no Activity behind it, so without this check it would count as finished.
     * Other non-Activity contexts, such as a Service, still count as unusable.
     */
    public static boolean isContextUnusable(Context context) {
        if (context instanceof Application) {
            return false;
        }
        return isContextFinished(context);
    }

    public static void finishContext(Context context) {
        finishActivity(toActivity(context));
    }

    /**
     * Finishing is skipped for null, finishing or destroyed activities, so calling this twice is
     * harmless.
     */
    public static void finishActivity(Activity activity) {
        if (isActivityAlive(activity)) {
            activity.finish();
        }
    }

    /**
     * Walks the wrapper chain one base context at a time. For example, a ContextThemeWrapper
     * around an Activity yields that Activity, while an Application's chain ends at a non-wrapper
     * base and gives null.
     */
    public static Activity toActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return toActivity(((ContextWrapper) context).getBaseContext()); // recursive
        }
        return null;
    }

    public static FragmentActivity toFragmentActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }
        if (context instanceof ContextWrapper) {
            return toFragmentActivity(((ContextWrapper) context).getBaseContext()); // recursive
        }
        return null;
    }

    /**
     * Prefers the Activity so the launch can join its task; otherwise the original context is kept
     * unchanged.
     */
    public static Context toActivityOrContext(Context context) {
        Activity activity = toActivity(context);
        return activity != null ? activity : context;
    }


    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        if (context != null) {
            startActivity(context, clazz, (IntentParamSetter) null);
        }
    }

    public static void startActivity(Context context, Class<? extends Activity> clazz, IntentParamSetter setter) {
        if (context == null) {
            return;
        }
        Context activityOrContext = toActivityOrContext(context);

        Intent intent = new Intent(activityOrContext, clazz);
        // The platform requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a
        // non-Activity context.
        if (!(activityOrContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (setter != null) {
            setter.putParams(intent);
        }
        // Runs after the setter, so a package chosen by the caller is kept; otherwise the intent
        // is pinned to this app's own package.
        if (intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
        activityOrContext.startActivity(intent);
    }

    public static void startActivityForResult(Context context, Class<? extends Activity> clazz, int requestCode) {
        startActivityForResult(context, clazz, requestCode, null);
    }

    /**
     * A real Activity is needed to receive the result, so when no Activity is behind the context
     * the call silently does nothing.
     */
    public static void startActivityForResult(Context context, Class<? extends Activity> clazz, int requestCode, IntentParamSetter setter) {
        Activity activity = ActivityUtils.toActivity(context);
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, clazz);
        if (setter != null) {
            setter.putParams(intent);
        }
        if (intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Callback that adds extras or flags to the intent before it is launched.
     */
    public interface IntentParamSetter {
        void putParams(Intent intent);
    }
}

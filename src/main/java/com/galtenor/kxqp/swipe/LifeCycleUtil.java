/*
 * Tracks the activities of the main process through lifecycle callbacks registered on the
 * Application, keeping a static list of created but not yet destroyed activities and a list of
 * ContextCycleManager objects to reset and destroy along with their activity. One listener can be
 * set for one activity class name; callbacks forward to it only for that class, and it is cleared
 * once such an activity is destroyed. Nothing is tracked until registerActivityLifeCycle runs in
 * the process whose name equals the package name.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LifeCycleUtil {

    /**
     * Becomes null when its last activity is removed and is recreated on the next add, so
     * getCycleActivities may return null.
     */
    private static List<Activity> mActivities = new LinkedList<>();
    private static List<ContextCycleManager> sCycleManagers = new LinkedList<>();
    private static final String TAG = "LifeCycleUtil";
    private static LifeCycleListener mLifeCycleListener;
    //记录哪个界面需要注册监听
    private static String registerActivity;

    public static void registerActivityLifeCycle(Application application, String
        processName) {
        // Only the process named after the package registers callbacks; a null processName fails
        // the check.
        if (isMainProcess(application, processName)) {
            new ConcurrentHashMap<>();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The activity is recorded before the listener runs, so the listener already
                    // finds it in the list.
                    LifeCycleUtil.addActivity(activity);
                    String className = activity.getComponentName().getClassName();
                    // TextUtils.equals tolerates null, and while no class name is registered no
                    // event is forwarded.
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityCreated(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    String className = activity.getComponentName().getClassName();
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // This cleanup runs for every destroyed activity, whether or not a listener is
                    // set.
                    LifeCycleUtil.removeActivity(activity);
                    LifeCycleUtil.removeDialogCycle(activity);
                    String className = activity.getComponentName().getClassName();
                    if (TextUtils.equals(registerActivity, className) && mLifeCycleListener !=
                        null) {
                        mLifeCycleListener.onActivityDestroyed(activity);
                        // Clearing after delivery ends the registration at the first destroyed
                        // instance of that class; later instances reach no listener until
                        // setOnCycleListener is called again.
                        registerActivity = null;
                        mLifeCycleListener = null;
                    }
                }

            });
        }
    }

    private static boolean isMainProcess(Context context, String processName) {
        String packageName = context.getPackageName();
        return (processName != null && processName.equals(packageName));
    }

    public static List<Activity> getCycleActivities() {
        return mActivities;
    }

    private static void addActivity(Activity activity) {
        if (mActivities == null) {
            mActivities = new LinkedList<>();
        }
        // Duplicates are skipped, so an activity appears in the list at most once.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    private static void removeActivity(Activity activity) {
        if (mActivities == null) {
            return;
        }
        mActivities.remove(activity);
        if (mActivities.size() == 0) {
            mActivities = null;
        }
    }

    /**
     * The list is not changed here; entries leave it through removeActivity when each activity's
     * destroy callback arrives.
     */
    public static void removeAllActivities() {
        if (mActivities == null) {
            return;
        }
        for (Activity activity : mActivities) {
            if (activity != null) {
                Log.d(TAG, "removeAllActivities: finish " + activity);
                activity.finish();
            }
        }
    }

    public static void addDialogCycle(ContextCycleManager contextCycleManager) {
        if (sCycleManagers == null) {
            sCycleManagers = new LinkedList<>();
        }
        if (!sCycleManagers.contains(contextCycleManager)) {
            sCycleManagers.add(contextCycleManager);
        }
    }

    /**
     * Managers are matched by identity of their mContext with the destroyed activity, then reset
     * before destroy; removal goes through the iterator so the list can shrink during the loop.
     */
    public static void removeDialogCycle(Activity activity) {
        if (sCycleManagers != null && !sCycleManagers.isEmpty()) {
            Iterator<ContextCycleManager> iterator = sCycleManagers.iterator();
            while (iterator.hasNext()) {
                ContextCycleManager cycleManager = iterator.next();
                if (cycleManager.mContext == activity) {
                    cycleManager.reset();
                    cycleManager.destroy();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Receives the lifecycle events of the single registered activity class; saved-instance-state
     * events are not forwarded.
     */
    public interface LifeCycleListener {

        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Replaces any earlier pair, so only one class name and listener are watched at a time; a null
     * listener stops forwarding.
     */
    public static void setOnCycleListener(String registerActivity, LifeCycleListener
        lifeCycleListener) {
        LifeCycleUtil.registerActivity = registerActivity;
        LifeCycleUtil.mLifeCycleListener = lifeCycleListener;
    }
}

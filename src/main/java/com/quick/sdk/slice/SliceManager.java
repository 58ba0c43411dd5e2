/*
 * A process-wide registry for plugins. It lazily caches one PluginVersionStore per package under
 * the app's files/slice directory and one SliceTask per package, whose value is the loaded
 * PluginPackage. It also keeps ActivityStack records keyed by Android task id. Building the
 * singleton hooks the application's instrumentation and creates a SlicePackageManager that queries
 * back into this registry. wrapIntent turns an intent that a loaded plugin can resolve into a
 * launch of the host's SliceActivity that carries a SliceRequest, and the activity lookups scan
 * every loaded task.
 */
package com.quick.sdk.slice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zero.support.core.AppContext;
import com.zero.support.core.util.Singleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SliceManager {
    private final static Singleton<SliceManager> instanceHolder = new Singleton<SliceManager>() {
        @Override
        protected SliceManager create() {
            // Construction goes through createInstance, so getInstance yields whatever manager the
            // holder builds here.
            return (SliceManager)createInstance();
        }

        protected SliceManager createInstance(){
            return new SliceManager();
        }
    };


    public static SliceManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * Maps a package name to its version store. Entries are created on demand and are not removed
     * anywhere in this class.
     */
    private final Map<String, PluginVersionStore> slicesByPackage = new HashMap<>();
    /**
     * Maps a package name to its load task. A task's value stays null until its plugin has loaded,
     * so readers must skip null values.
     */
    private final Map<String, SliceTask> tasksByPackage = new HashMap<>();
    /**
     * Keyed by Android task id. Each record keeps the plugin package name supplied when the first
     * activity of that task was attached.
     */
    private final SparseArray<ActivityStack> taskRecords = new SparseArray<>();
    private SlicePackageManager packageManager;

    private final Context context;
    private final File sliceDir;

    /**
     * Repeated calls for the same name return the same store object, because the whole
     * lookup-or-create runs under the map's lock.
     */
    public PluginVersionStore getSliceCache(String packageName) {
        synchronized (slicesByPackage) {
            PluginVersionStore slice = slicesByPackage.get(packageName);
            if (slice == null) {
                slice = new PluginVersionStore(sliceDir, packageName);
                slicesByPackage.put(packageName, slice);
            }
            return slice;
        }
    }

    public SliceManager() {

        this.context = AppContext.getApplication();
        sliceDir = new File(context.getFilesDir(), "slice");
        // The instrumentation is hooked before the package manager wrapper exists, and this
        // happens every time a manager is constructed.
        SliceInstrumentation.hookInstrumentation(AppContext.getApplication());

        packageManager = new SlicePackageManager(context.getPackageManager(), this);
    }


    /**
     * Returns the first hit in HashMap iteration order, so when two loaded plugins both match the
     * intent, which one answers is not defined. The caller's own plugin and tasks not yet loaded
     * are skipped.
     */
    ActivityInfo findActivityInfo(PluginPackage current, Intent intent) {
        synchronized (tasksByPackage) {
            for (SliceTask t : tasksByPackage.values()) {
                PluginPackage m = t.getValue();
                if (m == current || m == null) {
                    continue;
                }
                ActivityInfo activityInfo = m.resolveActivityInfo(intent);
                if (activityInfo != null) {
                    return activityInfo;
                }
            }
            return null;
        }
    }

    /**
     * This is the one place tasks are created, which keeps a single task per package name for
     * SliceTask.forPackage.
     */
    SliceTask getOrCreateTask(String name) {
        synchronized (tasksByPackage) {
            SliceTask task = tasksByPackage.get(name);
            if (task == null) {
                task = new SliceTask(name);
                tasksByPackage.put(name, task);
            }
            return task;
        }
    }


    /**
     * Returns null both when no task exists for the name and when the task has not loaded its
     * plugin yet.
     */
    public PluginPackage getSliceApp(String name) {
        synchronized (tasksByPackage) {
            SliceTask task = tasksByPackage.get(name);
            return task == null ? null : task.getValue();
        }
    }

    /**
     * Only an intent that the plugin named by token can resolve is redirected. An unknown token,
     * an unloaded plugin or an intent the plugin does not match all return the original intent
     * unchanged.
     */
    public Intent wrapIntent(String token, Intent intent) {
        PluginPackage module = getSliceApp(token);
        ActivityInfo activityInfo = module == null ? null : module.resolveActivityInfo(intent);
        if (activityInfo != null) {


            Intent targetIntent = new Intent();

            // The system only ever starts the host's SliceActivity. The plugin's ActivityInfo, the
            // original intent and the plugin package name travel inside the SliceRequest attached
            // below.
            ComponentName targetComponent = new ComponentName(context, SliceActivity.class);
            targetIntent.setComponent(targetComponent);

            SliceRequest request = new SliceRequest(activityInfo, intent, activityInfo.packageName);
            request.attachTo(targetIntent);

            return targetIntent;

        }
        return intent;
    }

    public PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * Matches only on the class name, ignoring the component's package. The first loaded plugin
     * that declares that class wins, and null means no loaded plugin has it.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName) {
        synchronized (tasksByPackage) {
            for (SliceTask t : tasksByPackage.values()) {
                PluginPackage m = t.getValue();
                if (m == null) {
                    continue;
                }
                ActivityInfo activityInfo = m.findActivityInfo(componentName.getClassName());
                if (activityInfo != null) {
                    return activityInfo;
                }
            }
            return null;
        }
    }

    /**
     * A linear scan over the live task records. A result of 0 means no current record carries that
     * package name.
     */
    public int getTaskId(String packageName) {
        for (int i = 0; i < taskRecords.size(); i++) {
            ActivityStack activityStack = taskRecords.valueAt(i);
            if (TextUtils.equals(packageName, activityStack.getTaskName())) {
                return activityStack.getTaskId();
            }
        }
        return 0;
    }

    /**
     * The package name is stored only when the record for this task is first created. A later
     * activity from a different package in the same task joins the existing record under the first
     * name.
     */
    public void attachActivity(String packageName, Activity activity) {

        ActivityStack activityStack = taskRecords.get(activity.getTaskId());
        if (activityStack == null) {
            activityStack = new ActivityStack(activity.getTaskId(), packageName);
            taskRecords.put(activityStack.getTaskId(), activityStack);
        }
        activityStack.addActivity(activity);
    }

    public void detachActivity(Activity activity) {
        ActivityStack activityStack = taskRecords.get(activity.getTaskId());
        if (activityStack == null) {
            return;
        }
        activityStack.removeActivity(activity);
        // Empty records are dropped, so getTaskId stops reporting a task once its last attached
        // activity detaches.
        if (activityStack.isEmpty()) {
            taskRecords.remove(activity.getTaskId());
        }
    }

}

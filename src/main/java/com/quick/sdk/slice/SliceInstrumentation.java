package com.quick.sdk.slice;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.plugin.core.SliceApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the ActivityThread instrumentation. Plugin activities are created from the plugin class
 * loader behind a host stub, then patched before onCreate.
 */
public class SliceInstrumentation extends Instrumentation {

    private final Instrumentation baseInstrumentation;
    /**
     * Keyed by activity instance; entries are added only in newActivity.
     */
    private final Map<Activity, PluginActivityRecord> activityRecords = new HashMap<>();
    static Field applicationField;
    static final Method attachBaseContextMethod;
    private final static Field componentField;

    static {
        try {
            attachBaseContextMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            componentField = Activity.class.getDeclaredField("mComponent");
            applicationField = Activity.class.getDeclaredField("mApplication");
            applicationField.setAccessible(true);
            componentField.setAccessible(true);
            attachBaseContextMethod.setAccessible(true);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    public SliceInstrumentation(Instrumentation baseInstrumentation) {
        this.baseInstrumentation = baseInstrumentation;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Before the real onCreate, the plugin intent and component are restored and mApplication
        // points at the plugin Application. Extras use the plugin loader. Any failure finishes the
        // activity, but onCreate still runs.
        PluginActivityRecord record = activityRecords.get(activity);
        if (record != null) {
            try {
                record.getIntentInfo().intent.setExtrasClassLoader(record.getPlugin().getClassLoader2());
                activity.setIntent(record.getIntentInfo().intent);
                componentField.set(activity, record.getIntentInfo().intent.getComponent());
                applicationField.set(activity, record.getPlugin().getApplication());
                SliceManager.getInstance().attachActivity(record.getTargetPackage(), activity);
            } catch (Throwable e) {
                e.printStackTrace();
                activity.finish();
            }
        }
        super.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        PluginActivityRecord record = activityRecords.remove(activity);
        if (record != null) {
            SliceManager.getInstance().detachActivity(activity);
        }
        super.callActivityOnDestroy(activity);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Intents without a SliceRequest, or whose plugin is not loaded, go to the original
        // instrumentation.
        SliceRequest info = SliceRequest.fromIntent(intent);
        if (info == null) {
            return baseInstrumentation.newActivity(cl, className, intent);
        }
        String real = info.activityInfo.name;
        // For an activity-alias, targetActivity names the class to instantiate.
        if (info.activityInfo.targetActivity != null) {
            real = info.activityInfo.targetActivity;
        }
        if (real.startsWith(".")) {
            real = info.activityInfo.packageName + real;
        }
        PluginPackage plugin = SliceTask.forPackage(info.activityInfo.packageName).getPluginPackage();
        if (plugin == null) {
            return baseInstrumentation.newActivity(cl, className, intent);
        }
        // Loaded through the plugin loader; exceptions here propagate to the caller.
        Activity activity = (Activity) Class.forName(real, true, plugin.getClassLoader2()).newInstance();
        try {
            // Only the direct superclass is searched, because getDeclaredMethod ignores inherited
            // methods.
            Method method = activity.getClass().getSuperclass().getDeclaredMethod("attachPluginContext", new Class[]{Class.class, Object.class});
            method.setAccessible(true);
            method.invoke(activity, new Object[]{SliceApi.class, plugin});

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        activityRecords.put(activity, new PluginActivityRecord(plugin, info, activity));
        return activity;
    }

    /**
     * Replaces ActivityThread.mInstrumentation with a wrapper around the current one. A second
     * call is a no-op, and any reflective failure returns false.
     */
    public static boolean hookInstrumentation(Application app) {
        try {
            final Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");

            Method currentActivityThread = activityThreadCls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object currentActivityThreadObject = currentActivityThread.invoke(null);

            Method getInstrumentation = activityThreadCls.getDeclaredMethod("getInstrumentation");
            getInstrumentation.setAccessible(true);
            getInstrumentation.invoke(currentActivityThreadObject);

            Field mInstrumentationField = activityThreadCls.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) mInstrumentationField.get(currentActivityThreadObject);
            if (instrumentation.getClass() == SliceInstrumentation.class) {
                return true;
            }
            SliceInstrumentation pm = new SliceInstrumentation(instrumentation);
            mInstrumentationField.set(currentActivityThreadObject, pm);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}

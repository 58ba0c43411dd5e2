package com.galtenor.kxqp.gs.ui.accelerate;

import android.content.Context;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.functions.Consumer;

/**
 * Keeps the acceleration state of the games being started: the last measured result per package,
 * and the work that waits until the acceleration page lets the game start.
 */
public class AccelerateManager {
    private static final AccelerateManager INSTANCE = new AccelerateManager();

    private final Map<String, SpeedUpInfo> infos = new ConcurrentHashMap<>();
    private volatile Runnable completionCallback;

    public static AccelerateManager getInstance() {
        return INSTANCE;
    }

    /** Whether the game runs with network acceleration, so its start goes through the page. */
    public static boolean needAccelerate(Context context, GaltenorAppInfo appInfo) {
        return context != null && appInfo != null
                && GameTypeHelper.getInstance().isAttributeEnabled(context, appInfo.getAppPackageName());
    }

    /** Whether the acceleration page is shown before the game starts. */
    public static boolean shouldAccelerate(Context context, GaltenorAppInfo appInfo) {
        return needAccelerate(context, appInfo);
    }

    public boolean isAcceleratable(Context context, String pkg) {
        return context != null && GameTypeHelper.getInstance().isAttributeEnabled(context, pkg);
    }

    public boolean hasAccelerateInfo(Context context, String pkg) {
        return pkg != null && infos.containsKey(pkg);
    }

    public SpeedUpInfo getInfo(String pkg) {
        return pkg == null ? null : infos.get(pkg);
    }

    public void putInfo(String pkg, SpeedUpInfo info) {
        if (pkg != null && info != null) {
            infos.put(pkg, info);
        }
    }

    public void removeInfo(String pkg) {
        if (pkg != null) {
            infos.remove(pkg);
        }
    }

    /** Work to run once the accelerated game is started; replaces any earlier one. */
    public void setCompletionCallback(Runnable callback) {
        completionCallback = callback;
    }

    /** Runs and clears the waiting work when the start request passes through. */
    public Consumer<Interceptor2.Request2> getCallbackConsumer() {
        return new Consumer<Interceptor2.Request2>() {
            @Override
            public void accept(Interceptor2.Request2 request) {
                Runnable callback = completionCallback;
                completionCallback = null;
                if (callback != null) {
                    callback.run();
                }
            }
        };
    }
}

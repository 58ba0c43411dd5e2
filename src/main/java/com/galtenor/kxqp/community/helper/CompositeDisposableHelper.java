/*
 * Ties RxJava disposables to the lifetime of the activity they belong to. addDisposable resolves
 * the context to an activity, lazily creates one CompositeDisposable per activity inside a
 * lifecycle observer kept in a concurrent map, and adds the disposable to it. When the activity
 * reaches its destroy event, the observer disposes everything collected and drops its map entry.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理各个{@link Activity}持有的{@link CompositeDisposable}哦
 */
public class CompositeDisposableHelper {

    private static final ConcurrentHashMap<Activity, CompositeDisposableLifecycle>
            lifecycles = new ConcurrentHashMap<>();

    /**
     * If the context is not a live activity, or the activity is not a LifecycleOwner, the
     * disposable is dropped here and this class never disposes it.
     */
    public static void addDisposable(Context context, Disposable disposable) {
        final CompositeDisposable disposables = getDisposables(context);
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    private static void removeLifecycle(Activity activity) {
        lifecycles.remove(activity);
    }

    @Nullable
    private static CompositeDisposable getDisposables(Context context) {
        final Activity activity = ActivityUtils.toActivity(context);
        if (ActivityUtils.isActivityFinished(activity)) {
            return null;
        }
        CompositeDisposableLifecycle lifecycle = lifecycles.get(activity);
        // The first call for an activity creates and registers the observer; later calls reuse its
        // composite.
        if (lifecycle == null) {
            if (activity instanceof LifecycleOwner) {
                lifecycle = new CompositeDisposableLifecycle(activity);
                ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycle);
                lifecycles.put(activity, lifecycle);
            } else {
                return null;
            }
        }
        return lifecycle.disposables;
    }

    private static class CompositeDisposableLifecycle implements LifecycleObserver {
        private final Activity activity;
        protected CompositeDisposable disposables = new CompositeDisposable();

        public CompositeDisposableLifecycle(Activity activity) {
            this.activity = activity;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void release() {
            // Disposes every collected subscription; per RxJava, anything added to this composite
            // after dispose() is disposed at once.
            disposables.dispose();
            CompositeDisposableHelper.removeLifecycle(activity);
        }
    }
}

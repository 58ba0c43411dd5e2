/*
 * Gives each lifecycle-aware activity one shared loading-dialog controller, kept in a concurrent
 * map keyed by activity and handed to callers only as a DialogVisibleCallback. The controller is
 * created on the first request and registered as an observer of its activity's lifecycle. On the
 * activity's destroy event it dismisses any showing dialog and removes its own map entry. Every
 * caller asking for the same activity therefore shows and hides the same dialog.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 于多个APP操作相关的loading弹窗
 */
public class AppOperateLoadingHelper {

    /**
     * Keyed by activity instance; an entry is removed only by AppOperateLoading.release on that
     * activity's destroy event.
     */
    private static final ConcurrentHashMap<Activity, AppOperateLoading> loadingByActivity =
            new ConcurrentHashMap<>();

    private static void removeLoading(Activity activity) {
        loadingByActivity.remove(activity);
    }

    @Nullable
    public static DialogVisibleCallback getLoadingCallback(Context context) {
        final Activity activity = ActivityUtils.toActivity(context);
        if (ActivityUtils.isActivityFinished(activity)) {
            return null;
        }
        AppOperateLoading appOperateLoading = loadingByActivity.get(activity);
        if (appOperateLoading == null) {
            // Without a lifecycle there would be no destroy event to drop the map entry and
            // dismiss the dialog, so no controller is created.
            if (activity instanceof LifecycleOwner) {
                appOperateLoading = new AppOperateLoading(activity);
                ((LifecycleOwner) activity).getLifecycle().addObserver(appOperateLoading);
                loadingByActivity.put(activity, appOperateLoading);
            } else {
                return null;
            }
        }
        return appOperateLoading.callback;
    }

    private static class AppOperateLoading implements LifecycleObserver {
        private final Activity activity;
        private LoadingDialog dialog;

        public AppOperateLoading(Activity activity) {
            this.activity = activity;
        }

        /**
         * Dismisses first so the destroyed activity's window is not left with a showing dialog,
         * then forgets this controller.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void release() {
            dismissDialog();
            AppOperateLoadingHelper.removeLoading(activity);
        }

        /**
         * The dialog is built once and reused; while it is showing, further calls are ignored, so
         * a later message does not replace the one on screen.
         */
        public void showDialog(String message, Context context) {
            // The activity is resolved again from the caller's context, shadowing the field, and a
            // new dialog is built on that activity.
            final Activity activity = ActivityUtils.toActivity(context);
            if (ActivityUtils.isActivityFinished(activity)) {
                return;
            }
            if (dialog == null) {
                dialog = new LoadingDialog(activity);
            }
            if (!dialog.isShowing()) {
                dialog.showWithMessage(message);
            }
        }

        public void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public final DialogVisibleCallback callback = new DialogVisibleCallback() {
            @Override
            public void showDialog(String message, Context context) {
                AppOperateLoading.this.showDialog(message, context);
            }

            @Override
            public void dismissDialog(Context context) {
                AppOperateLoading.this.dismissDialog();
            }
        };
    }
}

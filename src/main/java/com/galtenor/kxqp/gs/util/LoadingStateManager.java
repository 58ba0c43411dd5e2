package com.galtenor.kxqp.gs.util;

import android.app.Activity;

import com.galtenor.kxqp.gs.dialog.LoadingDialog2;
import com.mibelor.ggspace.main.R;

import java.lang.ref.WeakReference;

/**
 * One loading indicator for the screen a reward ad is loading over: attach names the activity,
 * showLoading shows a {@link LoadingDialog2} on it (the state "on_loading" while an ad loads) and
 * dismissLoading closes it. The activity is held weakly, so a finished screen is never kept.
 */
public class LoadingStateManager {

    private static final LoadingStateManager INSTANCE = new LoadingStateManager();

    private WeakReference<Activity> activityRef;
    private LoadingDialog2 dialog;

    public static LoadingStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Moves the indicator to this activity; a dialog still showing on the previous one is closed.
     */
    public void attach(Activity activity) {
        Activity current = activityRef == null ? null : activityRef.get();
        if (current != activity) {
            dismissLoading();
            dialog = null;
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Shows the loading dialog for the given state on the attached activity. Nothing is shown
     * when no activity is attached or it is finishing.
     */
    public void showLoading(String state) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingDialog2(activity);
        }
        dialog.showLoading(activity.getString(R.string.loading), false);
    }

    public void dismissLoading() {
        if (dialog != null) {
            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                dialog.dismissLoading();
            }
        }
    }
}

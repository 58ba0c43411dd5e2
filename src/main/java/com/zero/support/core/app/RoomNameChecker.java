package com.zero.support.core.app;

import android.app.Activity;

/**
 * A task that shows a dialog over the host's activity. The dialog comes from buildDialog, which
 * by default asks the activity (when it is a FragmentHost.Factory) through handleCheck.
 *
 * @param <T> the result the dialog gives
 */
public class RoomNameChecker<T> extends ModelBinder {
    private Object dialog;

    public final Object getDialog() {
        return dialog;
    }

    protected Object buildDialog(Activity activity) {
        if (activity instanceof FragmentHost.Factory) {
            return ((FragmentHost.Factory) activity).handleCheck(this, activity);
        }
        return null;
    }

    protected void showDialog(Object dialog) {
        this.dialog = dialog;
    }

    protected void dismissDialog(Object dialog) {
        if (this.dialog == dialog) {
            this.dialog = null;
        }
    }

    final void show(Activity activity) {
        Object built = buildDialog(activity);
        if (built != null) {
            showDialog(built);
        }
    }

    final void dismiss() {
        if (dialog != null) {
            dismissDialog(dialog);
        }
    }
}

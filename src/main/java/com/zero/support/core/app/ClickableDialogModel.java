/*
 * Narrows RoomNameChecker's Object-typed dialog hooks to an Android Dialog. Each override casts
 * and calls a Dialog-typed method, which runs the superclass hook first. It then shows or
 * dismisses the Dialog only when its current state calls for it. Clicks go through dispatchClick,
 * which records the button, notifies clickEvents observers and then calls onClick.
 */
package com.zero.support.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.zero.support.core.observable.Observable;

public abstract class ClickableDialogModel extends RoomNameChecker {
    private Observable<ClickEvent> clickEvents = new Observable<>();
    /**
     * 0 means no click since the last show, so a button value of 0 leaves isHandled false.
     */
    private int clickedButton;

    @Override
    protected void dismissDialog(Object obj) {
        dismiss((Dialog) obj);
    }

    @Override
    protected Object buildDialog(Activity activity) {
        return createDialog(activity);
    }

    @Override
    protected void showDialog(Object dialog) {
        show((Dialog) dialog);
    }

    public final Observable<ClickEvent> getClickEvents() {
        return clickEvents;
    }


    /**
     * Click state is reset on every show, so isHandled and clickEvents reflect only the current
     * showing.
     */
    protected void show(Dialog obj) {
        super.showDialog(obj);
        clickedButton = 0;
        getClickEvents().reset();
        if (!obj.isShowing()) {
            obj.show();
        }
    }

    protected Dialog createDialog(Activity activity) {
        return (Dialog) super.buildDialog(activity);
    }

    protected void dismiss(Dialog dialog) {
        super.dismissDialog(dialog);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Clicks that arrive when getDialog returns null are only logged.
     */
    public final void dispatchClick(View v, int button) {
        if (getDialog() != null) {
            clickedButton = button;
            clickEvents.dispatch(new ClickEvent(this, button));
            onClick(v, button);
        } else {
            Log.e("model", "dispatchClickEvent: dialog is dismiss");
        }
    }

    protected void onClick(View v, int button) {
    }

    /** True once a button of the shown dialog has been clicked. */
    public boolean isHandled() {
        return clickedButton != 0;
    }

    /** Dismisses the dialog this model shows, if it is showing one. */
    public void close() {
        Object dialog = getDialog();
        if (dialog != null) {
            dismissDialog(dialog);
        }
    }
}

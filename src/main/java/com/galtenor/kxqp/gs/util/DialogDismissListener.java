/*
 * Dismisses the dialog when its button is pressed, then hands the stored result to an RxJava
 * observer on the io scheduler through ObserverNotifyTask.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.DialogFragment;

import launch.result.DialogResult;
import com.mibelor.view.dialog.ContainerDialog;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

public class DialogDismissListener implements ContainerDialog.OnButtonClickListener {
    public final Observer observer;
    public final DialogResult result;

    public DialogDismissListener(Observer observer, DialogResult result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    public void onClick(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        // The observer's onNext therefore runs off the main thread, after the dismiss has been
        // requested.
        Schedulers.io().scheduleDirect(new ObserverNotifyTask(this));
    }
}

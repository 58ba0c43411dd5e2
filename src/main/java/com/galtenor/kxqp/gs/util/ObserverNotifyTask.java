/*
 * Delivers the dismiss listener's stored result to its observer through onNext when run.
 */
package com.galtenor.kxqp.gs.util;

public class ObserverNotifyTask implements Runnable {
    public final DialogDismissListener listener;

    public ObserverNotifyTask(DialogDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.observer.onNext(listener.result);
    }
}

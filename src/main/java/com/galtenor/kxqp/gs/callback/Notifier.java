/*
 * Groups NotifyListener, callbacks keyed by an action string, with data, show and hide variants.
 */
package com.galtenor.kxqp.gs.callback;

public interface Notifier {
    interface NotifyListener {

        void onNotify(String action);

        void onNotifyWith(String action, String data);

        void onNotifyShow(String action);

        void onNotifyHide(String action);
    }
}

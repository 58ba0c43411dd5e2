/*
 * Groups StatusListener, callbacks for start, stop, retry, saved-info, no-network and error
 * events, most carrying string data.
 */
package com.galtenor.kxqp.gs.callback;

public interface ActionCallback {
    interface StatusListener {
        void onUploadNoNetwork();

        void onStartWith(String data);

        void onInfoSaved();

        void onStopWith(String data);

        void onRetry();

        void onRetryWith(String data);

        void onError(String data);
    }
}

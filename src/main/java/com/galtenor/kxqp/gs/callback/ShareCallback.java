package com.galtenor.kxqp.gs.callback;

/**
 * Callbacks of a paid share or flow purchase (PayController): the request's start and finish, and
 * its failure with a message.
 */
public class ShareCallback {

    public interface Listener {
        void onRequestStart();

        void onRequestFinish();

        void onFailed(String msg);
    }
}

package com.galtenor.kxqp.gs.ui.share.core.error;

/**
 * A share that cannot be made: missing app, bad parameters or a failed SDK call.
 */
public class ShareException extends Exception {
    public ShareException(String message) {
        super(message);
    }
}

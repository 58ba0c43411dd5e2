package com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity;

/**
 * Why a filter rejects a picked item; the message is shown to the user.
 */
public class IncapableCause {

    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}

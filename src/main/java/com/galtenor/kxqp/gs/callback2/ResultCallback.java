/*
 * Callback that delivers either a typed success result or a text message, each with optional extra
 * arguments.
 */
package com.galtenor.kxqp.gs.callback2;

public interface ResultCallback<T> {
    void onSuccess(T result, Object... args);

    void onMessage(String message, Object... args);
}

package com.galtenor.kxqp.gs.discover.callback;

/**
 * The result of one discover request, handed over on the main thread when it succeeds.
 */
public interface ResultCallback<T> {
    void onSuccess(T result, Object... args);
}

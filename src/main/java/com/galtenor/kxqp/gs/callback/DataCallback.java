package com.galtenor.kxqp.gs.callback;

/**
 * Result of one data load: the data (with optional extra values) or an error message, then
 * onComplete after either.
 */
public interface DataCallback<T> {
    void onDataLoaded(T data, Object... params);

    void onError(String error);

    void onComplete();
}

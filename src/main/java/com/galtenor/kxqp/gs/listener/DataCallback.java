package com.galtenor.kxqp.gs.listener;

/**
 * Steps of one data load: it starts, it yields a result (with optional extra values) or a failure
 * message, and it ends; onComplete follows either outcome.
 */
public interface DataCallback<T> {
    void onLoadStart();

    void onSuccess(T data, Object... objects);

    void onFailed(String msg);

    void onComplete();
}

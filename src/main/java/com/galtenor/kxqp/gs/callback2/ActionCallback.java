/*
 * Listener for an action's lifecycle: start, a typed result with extra arguments, an error
 * message, and finish.
 */
package com.galtenor.kxqp.gs.callback2;

public interface ActionCallback<T> {

    void onStart();

    void onResult(T result, Object... args);

    void onError(String message);

    void onFinish();
}

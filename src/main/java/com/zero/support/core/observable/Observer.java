package com.zero.support.core.observable;

/**
 * Receives each value an Observable takes.
 */
public interface Observer<T> {

    void onChanged(T value);
}

package com.zero.support.core.observable;

/**
 * An observer of the values an Observable takes.
 */
public interface ValueObserver<T> extends Observer<T> {
}

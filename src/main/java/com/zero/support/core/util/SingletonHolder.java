package com.zero.support.core.util;

/**
 * Makes its instance with newInstance on the first get and keeps it.
 */
public abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract T newInstance();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = newInstance();
                    instance = result;
                }
            }
        }
        return result;
    }
}

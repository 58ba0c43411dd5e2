package com.zero.support.core.util;

/**
 * Creates its instance on the first get and hands the same one back afterwards. A subclass
 * overrides one of create, createInstance or load; each default hands on to the next.
 */
public abstract class Singleton<T> {
    private volatile T instance;

    protected T create() {
        return createInstance();
    }

    protected T createInstance() {
        return load();
    }

    protected T load() {
        throw new UnsupportedOperationException("Singleton needs create, createInstance or load");
    }

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}

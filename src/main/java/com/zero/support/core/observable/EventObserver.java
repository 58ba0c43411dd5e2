package com.zero.support.core.observable;

/**
 * An observer that takes each value as an event.
 */
public abstract class EventObserver<T> implements Observer<T> {

    public abstract void onEvent(T event);

    @Override
    public void onChanged(T value) {
        onEvent(value);
    }
}

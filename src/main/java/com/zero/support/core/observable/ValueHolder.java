package com.zero.support.core.observable;

/**
 * Holds the current value (the login token). requireValue waits until a first value is set, and
 * while a refresh is under way (beginRefresh) until a new value is set or the refresh ends with
 * markLoggedOut; getValue never waits.
 */
public class ValueHolder<T> {

    private T value;
    private boolean refreshing;

    public synchronized T getValue() {
        return value;
    }

    public synchronized T getCurrentValue() {
        return value;
    }

    public synchronized T getToken() {
        return value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
        refreshing = false;
        notifyAll();
    }

    public synchronized void beginRefresh() {
        refreshing = true;
    }

    /**
     * Ends a pending refresh without a new value: waiters get the value held so far.
     */
    public synchronized void markLoggedOut() {
        refreshing = false;
        notifyAll();
    }

    /**
     * The value once one is set and no refresh is pending.
     */
    public synchronized T requireValue() {
        while (refreshing || value == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return value;
    }
}

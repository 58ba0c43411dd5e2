package com.zero.support.core.observable;

/**
 * A value that may be pending: between begin and end (or the next set), get waits; peek never
 * does. Until a value is set, the default stands.
 */
public class PendingValue<T> {
    private final T defaultValue;
    private T value;
    private boolean set;
    private boolean pending;

    /**
     * @param ready false to make get wait for the first set or end
     */
    public PendingValue(T defaultValue, boolean ready) {
        this.defaultValue = defaultValue;
        this.pending = !ready;
    }

    public synchronized void begin() {
        pending = true;
    }

    public synchronized void end() {
        pending = false;
        notifyAll();
    }

    public synchronized void set(T value) {
        this.value = value;
        set = true;
        pending = false;
        notifyAll();
    }

    public synchronized boolean isSet() {
        return set;
    }

    public synchronized T peek() {
        return set ? value : defaultValue;
    }

    public synchronized T get() {
        while (pending) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return peek();
    }
}

package com.zero.support.core.observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value holder that hands each new value to its observers. An observer added after a value was
 * set gets the current value at once. getVersion is -1 until the first value. Sources added with
 * addSource pass their values on to this observable.
 */
public class Observable<T> {

    private final List<Observer<T>> observers = new ArrayList<>();
    private final Map<Observable<T>, Observer<T>> sources = new HashMap<>();
    private T value;
    private int version = -1;

    public synchronized T getValue() {
        return value;
    }

    public synchronized int getVersion() {
        return version;
    }

    public void setValue(T value) {
        List<Observer<T>> targets;
        synchronized (this) {
            this.value = value;
            version++;
            targets = new ArrayList<>(observers);
            notifyAll();
        }
        for (Observer<T> observer : targets) {
            dispatch(observer, false);
        }
    }

    /**
     * Sets the value from any thread.
     */
    public void publish(T value) {
        setValue(value);
    }

    /**
     * Hands an event to the observers as the new value.
     */
    public void dispatch(T event) {
        setValue(event);
    }

    /**
     * Delivers the current value to one observer; subclasses may move this to another thread.
     *
     * @param now true when the observer was just added and gets the value it missed
     */
    protected void dispatch(Observer<T> observer, boolean now) {
        deliver(observer, now);
    }

    protected void deliver(Observer<T> observer, boolean now) {
        T current;
        synchronized (this) {
            if (!observers.contains(observer)) {
                return;
            }
            current = value;
        }
        observer.onChanged(current);
    }

    public Observable<T> observe(Observer<T> observer) {
        boolean first;
        boolean hasValue;
        synchronized (this) {
            if (observers.contains(observer)) {
                return this;
            }
            first = observers.isEmpty();
            observers.add(observer);
            hasValue = version >= 0;
        }
        if (first) {
            onActivated();
        }
        if (hasValue) {
            dispatch(observer, true);
        }
        return this;
    }

    /**
     * Other names the callers use for observe.
     */
    public Observable<T> subscribe(Observer<T> observer) {
        return observe(observer);
    }

    public Observable<T> addObserver(Observer<T> observer) {
        return observe(observer);
    }

    public void removeObserver(Observer<T> observer) {
        boolean last;
        synchronized (this) {
            last = observers.remove(observer) && observers.isEmpty();
        }
        if (last) {
            onInactive();
        }
    }

    public synchronized boolean hasObservers() {
        return !observers.isEmpty();
    }

    /**
     * Called when the first observer arrives.
     */
    protected void onActivated() {
    }

    /**
     * Called when the last observer leaves.
     */
    protected void onInactive() {
    }

    /**
     * Forgets the value, as if none had been set.
     */
    public synchronized void reset() {
        value = null;
        version = -1;
    }

    public void addSource(Observable<T> source) {
        Observer<T> forward = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                setValue(value);
            }
        };
        synchronized (this) {
            if (source == null || sources.containsKey(source)) {
                return;
            }
            sources.put(source, forward);
        }
        source.observe(forward);
    }

    public void removeSource(Observable<T> source) {
        Observer<T> forward;
        synchronized (this) {
            forward = sources.remove(source);
        }
        if (forward != null) {
            source.removeObserver(forward);
        }
    }

    /**
     * Blocks until a value is set (observing the observable so a lazy source starts), then
     * returns this observable.
     */
    public Observable<T> await() {
        Observer<T> waiter = new Observer<T>() {
            @Override
            public void onChanged(T value) {
            }
        };
        observe(waiter);
        try {
            synchronized (this) {
                while (version < 0) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            removeObserver(waiter);
        }
        return this;
    }

    /**
     * Waits for the value (starting a lazy source) and returns it.
     */
    public T get() {
        return await().getValue();
    }

    /**
     * This observable once its value is set (the value is then read with getValue()).
     */
    public Observable<T> getFuture() {
        return await();
    }

    /**
     * Waits for the value and hands it back in a ResultObservable.
     */
    public ResultObservable<T> execute() {
        return new ResultObservable<>(get());
    }

    public Request<T> request() {
        return new Request<>(this);
    }

    public Observable<T> observeForever(Observer<T> observer) {
        return observe(observer);
    }

    /**
     * The values as LiveData, posted from whatever thread sets them.
     */
    public androidx.lifecycle.LiveData<T> asLiveData() {
        final androidx.lifecycle.MutableLiveData<T> liveData = new androidx.lifecycle.MutableLiveData<>();
        observe(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                liveData.postValue(value);
            }
        });
        return liveData;
    }

    public Request<T> sync() {
        return new Request<>(this);
    }

    public Request<T> toCall() {
        return new Request<>(this);
    }

    public Request<T> toTask() {
        return new Request<>(this);
    }

    /**
     * A blocking handle on an Observable: execute and await both wait for the value.
     */
    public static class Request<T> {
        private final Observable<T> source;

        Request(Observable<T> source) {
            this.source = source;
        }

        public T execute() {
            return source.get();
        }

        public T await() {
            return source.get();
        }

        public T get() {
            return source.get();
        }
    }
}

package com.galtenor.kxqp;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide event channels keyed by name; each key has one live data whatever type it is
 * asked with.
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, BusMutableLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    public static LiveDataBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        BusMutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new BusMutableLiveData<>();
            channels.put(key, channel);
        }
        return (BusMutableLiveData<T>) channel;
    }

    @SuppressWarnings("unchecked")
    public <T> BusMutableLiveData<T> with(String key) {
        return (BusMutableLiveData<T>) with(key, Object.class);
    }

    public <T> BusMutableLiveData<T> get(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> BusMutableLiveData<T> getChannel(String key, Class<T> type) {
        return with(key, type);
    }

    /**
     * After ensureInit, observers that register later get only values set after they registered,
     * not the last one the channel holds.
     */
    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
        private int version;
        private boolean skipCurrent;
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

        public void ensureInit() {
            skipCurrent = true;
        }

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, wrap(observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            super.observeForever(wrap(observer));
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            super.removeObserver(wrapper != null ? wrapper : observer);
        }

        private Observer<T> wrap(final Observer<? super T> observer) {
            final int startVersion = skipCurrent ? version : -1;
            Observer<T> wrapper = new Observer<T>() {
                @Override
                public void onChanged(T t) {
                    if (version > startVersion) {
                        observer.onChanged(t);
                    }
                }
            };
            wrappers.put(observer, wrapper);
            return wrapper;
        }
    }
}

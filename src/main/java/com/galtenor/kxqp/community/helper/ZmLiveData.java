/*
 * LiveData that sends an observer only values set after it registered, so the stored value is not
 * replayed on subscribe. A counter goes up on each setValue. Each observer is wrapped with the
 * counter value at registration time and forwards only when the current counter is higher.
 * observeWhileAlive observes regardless of started state until the owner is destroyed.
 */
package com.galtenor.kxqp.community.helper;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class ZmLiveData<T> extends LiveData<T> {
    /**
     * Starts at -1 so the first setValue makes it 0. An observer registered before any value
     * records -1 and gets that first value, because 0 > -1. One registered after that value
     * records 0, and the replayed value is dropped because 0 is not > 0.
     */
    private final AtomicInteger version = new AtomicInteger(-1);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, wrapObserver(observer, version.get()));
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        super.observeForever(wrapObserver(observer, version.get()));
    }

    /**
     * An owner that is already destroyed is ignored. Otherwise the observer gets values even while
     * the owner is stopped, and LiveEventObserver removes it on destroy.
     */
    public void observeWhileAlive(LifecycleOwner owner, Observer<? super T> observer) {
        final Lifecycle.State currentState = owner.getLifecycle().getCurrentState();
        if (currentState == Lifecycle.State.DESTROYED) {
            return;
        }
        super.observeForever(wrapLifecycleObserver(owner, observer, version.get()));
    }

    @Override
    public void setValue(T value) {
        Log.e("ZmLiveData", "setValue: "+ value);
        version.getAndIncrement();
        super.setValue(value);
    }

    @Override
    public void postValue(T t) {
        // super.postValue delivers through setValue on the main thread, so the counter is still
        // increased for posted values.
        super.postValue(t);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        // Observers were registered wrapped, so a raw observer is wrapped again to find its entry.
        // The -1 version does not matter because equality compares only the inner observer.
        final Class<? extends Observer> aClass = observer.getClass();
        if (VersionedObserver.class.isAssignableFrom(aClass)) {
            super.removeObserver(observer);
        } else {
            Log.e("ZmLiveData", "removeObserver: create" );
            super.removeObserver(wrapObserver(observer, -1));
        }
    }

    private VersionedObserver wrapObserver(Observer<? super T> observer, int version) {
        return new VersionedObserver(observer, version);

    }

    private LiveEventObserver wrapLifecycleObserver(LifecycleOwner owner,Observer<? super T> observer, int version) {
        return new LiveEventObserver(owner, observer, version);
    }

    class VersionedObserver implements Observer<T> {
        private final Observer<? super T> observer;
        private final int version;


        public VersionedObserver(Observer<? super T> observer, int version) {
            this.observer = observer;
            this.version = version;
        }


        @Override
        public void onChanged(T t) {
            if (ZmLiveData.this.version.get() > version) {
                this.observer.onChanged(t);
            }
        }

        /**
         * The exact runtime class must match, so a LiveEventObserver never equals a plain
         * VersionedObserver that wraps the same observer.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final VersionedObserver observer = (VersionedObserver) obj;
            return this.observer == observer.observer;
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }
    }

    class LiveEventObserver extends VersionedObserver implements LifecycleObserver {

        private  LifecycleOwner owner;


        public LiveEventObserver(LifecycleOwner owner, Observer<? super T> observer, int version) {
            super(observer, version);
            this.owner = owner;
            owner.getLifecycle().addObserver(this);
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void detachObserver () {
            Log.e("ZmLiveData", "detachObserver: "+ this );
            removeObserver(this);
            this.owner.getLifecycle().removeObserver(this);
            owner = null;
        }
    }

}

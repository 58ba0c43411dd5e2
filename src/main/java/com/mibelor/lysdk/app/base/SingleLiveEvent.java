/*
 * A MutableLiveData that hands each set value to at most one observer callback, with the pending
 * flag acting as a one-shot ticket. setValue raises the flag before dispatch. Every wrapper made
 * by observe or observeOnceForever claims the flag with compareAndSet, so only the first wrapper
 * to run forwards the value. observeOnceForever also unregisters its wrapper after one delivery,
 * and addObserver lets a background thread register such an observer on the main thread and wait
 * for it. call pushes a null value as a bare trigger.
 */
package com.mibelor.lysdk.app.base;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
    // Set on every new value and cleared by the first observer that consumes it.
    public final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * Registers a wrapper that stays until it consumes one value. If an earlier value was set and
     * not consumed, LiveData dispatches it to the new observer at once, so the callback can fire
     * during this call.
     */
    public void observeOnceForever(@NonNull final Observer<? super T> observer) {
        hasActiveObservers();
        super.observeForever(new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Atomic claim: of several wrappers that see the same value, only the one that
                // flips true to false forwards it. A wrapper that finds false stays registered for
                // the next value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                    // Removes the wrapper, not the caller's observer, because LiveData holds the
                    // wrapper.
                    removeObserver(this);
                }
            }
        });
    }

    /**
     * {@link #observeOnceForever} from any thread: off the main thread it waits until the main
     * thread has added the observer, so a value posted right after this call reaches it.
     */
    public void addObserver(@NonNull final Observer<? super T> observer) {
        // observeForever must run on the main thread, so a main-thread caller registers directly
        // instead of posting and then waiting on itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            observeOnceForever(observer);
            return;
        }
        final CountDownLatch added = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observeOnceForever(observer);
                added.countDown();
            }
        });
        try {
            added.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; on this path the method can return before the observer
            // is registered.
            Thread.currentThread().interrupt();
        }
    }

    @MainThread
    public  void call() {
        // Null still reaches an observer, because setValue raises pending whatever the value is.
        setValue(null);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        hasActiveObservers();
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Same claim as in observeOnceForever. This wrapper is bound to the owner's
                // lifecycle and is never removed here, so it can consume many values, one per
                // setValue.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        // Must come before super.setValue, which dispatches synchronously to active observers; if
        // it came after, the wrappers would find false and drop the value. Values sent with
        // postValue also arrive here, because MutableLiveData routes them through setValue on the
        // main thread.
        pending.set(true);
        super.setValue(t);
    }
}

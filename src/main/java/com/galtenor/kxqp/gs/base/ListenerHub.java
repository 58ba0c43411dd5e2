/*
 * Fans a value out to registered UpdateCallbacks. notifyListeners asks the subclass for data on
 * the calling thread, then passes delivery to ThreadPool.mainThread. Changes to the listener set
 * and the copy taken before delivery are guarded by the instance lock. Callbacks therefore get the
 * listeners present when delivery starts and can add or remove listeners without disturbing the
 * loop.
 */
package com.galtenor.kxqp.gs.base;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;

import java.util.HashSet;
import java.util.Set;

public abstract class ListenerHub {
    /**
     * A set, so adding the same listener twice registers it once.
     */
    protected Set<UpdateCallback> listeners = new HashSet<>();

    public void addListener(UpdateCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(UpdateCallback listener) {
        listeners.remove(listener);
    }

    public synchronized void notifyListeners() {
        // provideData runs under the lock on the caller's thread; only the calls to listeners are
        // handed off.
        final Object data = provideData();
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                Set<UpdateCallback> snapshot;
                synchronized (ListenerHub.this) {
                    // Copying under the lock lets the loop run unlocked while other threads change
                    // the set.
                    snapshot = new HashSet<>(listeners);
                }
                for (UpdateCallback listener : snapshot) {
                    listener.update(data);
                }
            }
        });
    }

    protected abstract Object provideData();
}

/*
 * Gives a ViewModel its own Lifecycle, which is driven to RESUMED at construction and to DESTROYED
 * when the ViewModel is cleared. It also lets data-binding Observable callbacks be registered with
 * it.
 */
package com.zero.support.app;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModel;

class LifecycleViewModel extends ViewModel implements Observable, LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Created lazily on the first add. A remove made while it is still null does nothing.
     */
    private transient PropertyChangeRegistry propertyRegistry;

    {
        // Stepping through CREATED and STARTED to RESUMED makes observers registered with this
        // owner active at once; for example, LiveData observers receive values immediately.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // The lock only guards the lazy creation, so two first adds cannot create two registries.
        // The add itself runs outside the lock.
        synchronized (this) {
            if (propertyRegistry == null) {
                propertyRegistry = new PropertyChangeRegistry();
            }
        }
        propertyRegistry.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (propertyRegistry == null) {
                return;
            }
        }
        propertyRegistry.remove(callback);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Moving to DESTROYED lets lifecycle-aware observers tied to this owner be removed when
        // the model is cleared.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}

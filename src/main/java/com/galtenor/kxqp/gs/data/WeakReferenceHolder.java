/*
 * Holds a value only weakly, so keeping the holder does not stop garbage collection, and treats a
 * collected value the same as an unset one.
 */
package com.galtenor.kxqp.gs.data;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakReferenceHolder<V> {
    protected Reference<V> referent;

    /**
     * Replaces any earlier reference; passing null leaves hasReferent false.
     */
    public void setReferent(V referent) {
        this.referent = new WeakReference<>(referent);
    }

    protected V getReferent() {
        return referent == null ? null : referent.get();
    }

    public boolean hasReferent() {
        return referent != null && referent.get() != null;
    }

    /**
     * Repeated calls do nothing once referent is null.
     */
    public void clearReferent() {
        if (referent != null) {
            referent.clear();
            referent = null;
        }
    }
}

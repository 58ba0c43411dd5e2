package com.galtenor.kxqp.gs.stub.binder;

import android.os.IBinder;

/**
 * Converts between a local object and an IBinder for one interface type.
 */
public interface BinderAdapter<T> {

    /**
     * do unwrap with the IBinder and return the original object
     *
     * @param binder the binder
     * @param cls    the interface class
     */
    T unwrap(IBinder binder, Class<?> cls);

    /**
     * do wrap with the target as the `this` and the interface class
     *
     * @param obj   the target object
     * @param cls   the interface class
     */
    IBinder wrap(T obj, Class<?> cls);

}

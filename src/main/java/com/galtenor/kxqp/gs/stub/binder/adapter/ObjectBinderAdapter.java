/*
 * Bridges IBinder objects and typed objects through BinderRegistry: unwrap asks it for a proxy of
 * binderKlass over a binder, and wrap asks it to turn an object into an IBinder for that class.
 */
package com.galtenor.kxqp.gs.stub.binder.adapter;

import android.os.IBinder;

import com.galtenor.kxqp.gs.stub.binder.BinderAdapter;
import com.galtenor.kxqp.gs.stub.binder.BinderRegistry;

public class ObjectBinderAdapter implements BinderAdapter<Object> {
    @Override
    public Object unwrap(IBinder binder, Class<?> binderKlass) {
        return BinderRegistry.getProxy(binder, binderKlass);
    }

    @Override
    public IBinder wrap(Object object, Class<?> binderKlass) {
        return BinderRegistry.wrapBinder(object, binderKlass);
    }
}

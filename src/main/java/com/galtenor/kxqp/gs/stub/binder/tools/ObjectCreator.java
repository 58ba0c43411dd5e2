/*
 * Implements BinderCreator for plain Object types by passing both directions, binder to interface
 * and object to binder, straight to the static Binder helpers.
 */
package com.galtenor.kxqp.gs.stub.binder.tools;

import android.os.IBinder;

import com.galtenor.kxqp.gs.stub.binder.Binder;
import com.galtenor.kxqp.gs.stub.binder.BinderCreator;

public class ObjectCreator implements BinderCreator<Object>
{
    @Override
    public Object asInterface(IBinder binder, Class<?> clz)
    {
        return Binder.asInterface(binder, clz);
    }

    @Override
    public IBinder asBinder(Object object, Class<?> clz)
    {
        return Binder.asBinder(object, clz);
    }
}

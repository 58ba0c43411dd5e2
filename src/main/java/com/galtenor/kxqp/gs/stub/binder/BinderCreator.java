/*
 * Converts one interface's objects to IBinders and IBinders back to that interface.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.IBinder;

/**
 * 一个接口一定要对应单独一个BinderCreator
 */
public  interface BinderCreator<T> {
    IBinder asBinder(T t,Class<?>cls);
    T asInterface(IBinder binder,Class<?>cls);
}

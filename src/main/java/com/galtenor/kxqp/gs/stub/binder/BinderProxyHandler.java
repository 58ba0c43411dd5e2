/*
 * Client side of the call protocol: createProxy wraps a binder in a dynamic proxy, and each
 * interface call reaching invoke is written to a Parcel with ParcelUtils and sent through
 * transact, with the method's index as transaction code. BinderStub on the other end reads the
 * same types in the same order and runs its method at that index, and invoke then decodes the
 * declared return value from the reply.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class BinderProxyHandler implements InvocationHandler {
    private IBinder binder;
    private List<Method> methods;
    /**
     * Begins as the interface name and is replaced by the descriptor the binder reports; it
     * becomes the interface token written at the start of every call.
     */
    private String descriptor;

    public BinderProxyHandler(IBinder binder, Class<?> cls) {
        this.binder = binder;
        descriptor = cls.getName();

        try {
            descriptor = binder.getInterfaceDescriptor();
            if (!TextUtils.equals(descriptor, cls.getName())) {
                // the binder's own descriptor is kept
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        methods = Arrays.asList(cls.getDeclaredMethods());
    }

    public static <T> T createProxy(IBinder binder, Class<T> cls) {
        if(binder == null){
            return null;
        }
        return (T) Proxy.newProxyInstance(cls.getClassLoader(),
                new Class[]{cls},
                new BinderProxyHandler(binder, cls)
        );
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        int methodIndex =  methodIndex(method);

        // Object methods such as hashCode, equals and toString run on this handler itself instead
        // of being sent over the binder.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }

        Parcel data = null;
        Parcel reply = null;
        Object result = null;
        try {
             data = Parcel.obtain();
             reply = Parcel.obtain();
            data.writeInterfaceToken(descriptor);

            Type[] methodTypes = method.getGenericParameterTypes();
            // args is null for a method without parameters, but the loop then does not run, so it
            // is never read.
            for (int i = 0; i < methodTypes.length; i++) {
                final Type methodType = methodTypes[i];
                ParcelUtils.writeValue(methodType, args[i], data, 0);
            }

            binder.transact(methodIndex, data, reply, 0);
            // Consumes the header the stub writes with writeNoException before any result; an
            // exception recorded there is rethrown and then wrapped by the catch below.
            reply.readException();

            if (method.getReturnType() != void.class) {
                Type returnType = method.getGenericReturnType();
                result = ParcelUtils.readValue(returnType, reply);
            }
        } catch (Throwable e) {
            throw new RemoteCallException(e);
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return result;
    }

    // the method's index doubles as its transaction code
    public int methodIndex(Method method) {
        return methods.indexOf(method);
    }
}

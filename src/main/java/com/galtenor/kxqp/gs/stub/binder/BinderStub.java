/*
 * Server side of the call protocol: a Binder that decodes incoming transactions and invokes them
 * on a target object. The transaction code is taken as an index into the interface's public
 * methods, the arguments are read with ParcelUtils in parameter order, and the result is written
 * after a no-exception header that BinderProxyHandler reads with readException.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

class BinderStub extends Binder implements IInterface {

    private Object target;
    private ClassLoader classLoader;
    private List<Method> list;
    private String descriptor;
    private boolean aidl;
    private Class<?> cls;

    private static WeakHashMap<Object, BinderStub> weakBinders = new WeakHashMap<Object, BinderStub>();

    private BinderStub(Object target, Class<?> cls) {
        this.target = target;
        descriptor = cls.getName();
        // Registering under the interface name lets queryLocalInterface return this stub for that
        // descriptor within the same process.
        attachInterface(this, cls.getName());
        classLoader = cls.getClassLoader();
        list = Arrays.asList(cls.getMethods());
    }

    /**
     * Creates a stub that dispatches incoming transactions to the target.
     *
     * @param target     the object receiving the calls
     * @param descriptor the interface class; its name is the binder descriptor
     * @return the new stub
     */
    public static BinderStub of(Object target, Class<?> descriptor) {
        return new BinderStub(target, descriptor);
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return super.queryLocalInterface(descriptor);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Handles the descriptor query made by getInterfaceDescriptor, which BinderProxyHandler's
        // constructor sends.
        if (INTERFACE_TRANSACTION == code) {
            // answer the descriptor query
            reply.writeString(descriptor);
            return true;
        }
        final Method method = findMethodByTransactionCode(code);
        if (method == null) {
            // Codes outside the method list, such as other system transactions, fall to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }
        // Checks the token written by writeInterfaceToken on the calling side; a different
        // descriptor makes enforceInterface throw a SecurityException.
        data.enforceInterface(descriptor);

        Type[] paramTypes = method.getGenericParameterTypes();
        Object[] params = new Object[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            final Object object = ParcelUtils.readValue(paramTypes[i], data);
            params[i] = object;
        }
        try {
            // Exceptions thrown by the target arrive wrapped by reflection in
            // InvocationTargetException and leave through the catch as RemoteCallException.
            Object result = method.invoke(target, params);
            reply.writeNoException();
            if (method.getReturnType() == void.class) {
                return true;
            }
            ParcelUtils.writeValue(method.getGenericReturnType(), result, reply,
                    Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        } catch (Throwable throwable) {
            throw new RemoteCallException(throwable);
        }
    }

    // the transaction code is the index into the interface's methods
    protected Method findMethodByTransactionCode(int transactionCode) {
        // Example: with three methods, codes 0 to 2 map to them, while 3 or -1 return null.
        if (transactionCode < 0 || transactionCode >= list.size()) {
            return null;
        }
        return list.get(transactionCode);
    }

    /**
     * {@link IInterface#asBinder()}
     *
     * @return Binder本身就是IBinder实现
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    public List<Method> getInterfaceMethod(Class<?> cls) {
        List<Method> methods = new ArrayList<>();
        // For an interface this gives its public methods including inherited ones; for a class it
        // concatenates the methods of each directly implemented interface, so a shared
        // superinterface's methods appear once per interface.
        if (cls.isInterface()) {
            methods.addAll(Arrays.asList(cls.getMethods()));
        } else {
            Class<?>[] clss = cls.getInterfaces();
            for (Class<?> temp : clss) {
                methods.addAll(Arrays.asList(temp.getMethods()));
            }
        }
        return methods;
    }
}

/*
 * Turns calls on a dynamic proxy into transactions on a remote IBinder. invoke marshals each
 * argument with BinderHelper, sends a synchronous transaction, rethrows any exception recorded in
 * the reply and unmarshals the return value. The transaction code is the method's index among the
 * interface's declared methods, so the receiving stub must number methods the same way.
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

/**
 * 本类是用于动态代理转换为Interface的中间接口
 * <p>
 * 一定要声明Interface的方法的顺序，因为透传给BinderStub的时候是通过数组的原理给出的。
 */
public class BinderProxy implements InvocationHandler {
    private IBinder remote;
    private List<Method> methods;
    private String desciptor;
    public BinderProxy(IBinder binder, Class<?> clazz) {
        remote = binder;
        desciptor = clazz.getName();
        try {
            // The remote binder's descriptor replaces the class name as the interface token; if
            // this query throws RemoteException, the class name is kept.
            desciptor = remote.getInterfaceDescriptor();
            if (!TextUtils.equals(desciptor,clazz.getName())){
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        methods = Arrays.asList(clazz.getDeclaredMethods());
    }

    public static <T> T asInterface(IBinder binder, Class<T> clazz) {
        if (binder == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new BinderProxy(binder, clazz));
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //这里进行Binder的调用
        int code = getTransactionCodeFromMethod(method);
        Class<?> retClass = method.getDeclaringClass();
        // Methods declared by Object run on this handler instead of being sent to the remote
        // binder.
        if (retClass == Object.class) {
            return method.invoke(this, args);
        }
        Parcel request = android.os.Parcel.obtain();
        Parcel value = android.os.Parcel.obtain();
        try {
            request.writeInterfaceToken(desciptor);
            Type[] params = method.getGenericParameterTypes();//参数类型

            // A method with no parameters has an empty params array, so the loop never indexes
            // args even when args is null.
            int i = 0;
            for (Type type : params) {
                BinderHelper.writeToParcel(type, args[i], request, 0);
                i++;
            }
            remote.transact(code, request, value, 0);
            value.readException(); // 如果有异常就会抛出

            if (method.getReturnType() == void.class) {
                return null;
            }else{
                return BinderHelper.readFromParcel(method.getGenericReturnType(), value);
            }
        } catch (Throwable throwable) {
            throw new BinderException(throwable);
        } finally {
            request.recycle();
            value.recycle();
        }
    }

    /**
     * Returns -1 for methods not declared directly on the interface, such as those inherited from
     * a super-interface or declared by Object.
     */
    public int getTransactionCodeFromMethod(Method method) {
        return methods.indexOf(method);
    }
}

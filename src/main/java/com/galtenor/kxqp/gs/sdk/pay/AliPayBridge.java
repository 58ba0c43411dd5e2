/*
 * Drives a payment class that is looked up by name at runtime and called only through reflection.
 * The constructor builds "com.galtenor.kxqp.payer.ali.AliPay$Builder" from a Context, a uuid and
 * an int; each setter forwards to the method of the same name and returns this for chaining, build
 * calls buildPay and pay calls toPay with the order string. setCallback wraps an AliPayCallback in
 * a dynamic proxy of "Payer$PayerCallback", and AliPayHandler translates the proxy's calls by
 * method name. Reflection failures reach the caller everywhere except in setCallback, which logs
 * them.
 */
package com.galtenor.kxqp.gs.sdk.pay;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class AliPayBridge {
    private Object payer;
    private ClassLoader classLoader;

    public AliPayBridge(Context context, String uuid, int rid) throws Exception {
        classLoader = context.getApplicationContext().getClassLoader();
        Class[] type = new Class[]{Context.class, String.class, int.class};
        Object[] args = new Object[]{context, uuid, rid};
        // Loads without running static initializers, through the application's class loader;
        // initialization happens when the constructor is invoked.
        Class<?> cls = Class.forName("com.galtenor.kxqp.payer.ali.AliPay$Builder", false, classLoader);
        Constructor constructor = cls.getDeclaredConstructor(type);
        payer = constructor.newInstance(args);
    }

    public void pay(String aliPayInfo) throws Exception {
        Method method = payer.getClass().getMethod("toPay", String.class);
        method.invoke(payer, aliPayInfo);
    }

    public AliPayBridge build() throws Exception {
        Method method = payer.getClass().getMethod("buildPay");
        method.invoke(payer);
        return this;
    }

    public AliPayBridge setCallback(final AliPayCallback callback) {
        try {
            String payCallback = "com.galtenor.kxqp.payer.Payer$PayerCallback";
            Class<?> payCallbackCls = Class.forName(payCallback);
            // The proxy is defined in the application class loader and routes every call on the
            // interface to AliPayHandler.
            Object payerCallbackProxy =  Proxy.newProxyInstance(classLoader, new Class[]{payCallbackCls}, new AliPayHandler(callback));
            payer.getClass().getMethod("setCallback", payCallbackCls).invoke(payer, payerCallbackProxy);
        } catch (Exception e) {
            Log.e("AliPayBridge","setCallback error :" + e);
        }
        return this;
    }

    public AliPayBridge setPayTitle(String title) throws Exception {
        Method method = payer.getClass().getMethod("setPayTitle", String.class);
        method.invoke(payer, title);
        return this;
    }

    public AliPayBridge setPayBody(String body) throws Exception {
        Method method = payer.getClass().getMethod("setPayBody", String.class);
        method.invoke(payer, body);
        return this;
    }

    public AliPayBridge setUuid(String uuid) throws Exception {
        Method method = payer.getClass().getMethod("setUuid", String.class);
        method.invoke(payer, uuid);
        return this;
    }

    public AliPayBridge setRid(String rid) throws Exception {
        Method method = payer.getClass().getMethod("setRid", String.class);
        method.invoke(payer, rid);
        return this;
    }

    public class AliPayHandler implements InvocationHandler {

        private AliPayCallback callback;

        public AliPayHandler(AliPayCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
            if (callback == null) {
                return null;
            }

            if ("onStartPay".equals(method.getName())) {
                callback.onStartPay();
            } else if ("onSuccess".equals(method.getName())) {
                // The first argument is taken as the raw result map that PayResult parses.
                PayResult payResult = new PayResult((Map<String, String>) args[0]);
                callback.onSuccess(payResult);

            } else if ("onFail".equals(method.getName())) {
                // The message is read through a reflective getMessage call on the first argument,
                // or is "error" when no argument is passed.
                String msg = args == null || args.length == 0 ? "error" : (String) args[0].getClass().getMethod("getMessage")
                        .invoke(args[0]);
                callback.onFail(new PayException(msg));
            }

            return null;
        }
    }

    /**
     * An inner, non-static class, so each instance holds its enclosing bridge.
     */
    public class PayException extends Exception {

        public PayException(String msg) {
            super(msg);
        }
    }

    public interface AliPayCallback {
        void onStartPay();

        void onFail(PayException e);

        void onSuccess(PayResult result);
    }

}

/*
 * Reaches a payment class, "com.galtenor.kxqp.payer.wx.WxPay", only by name through the Reflecting
 * helper. The constructor gets the payer by calling getInstance with the context; pay forwards its
 * eight strings to wxPay in order. setCallback wraps a WxPayCallback in a dynamic proxy of
 * "BasePay$PayCallback" whose calls WxPayHandler translates by method name. Errors from the
 * constructor and pay reach the caller, while setCallback only logs them.
 */
package com.galtenor.kxqp.gs.sdk.pay;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.Reflecting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WxPayBridge {
    private Object payer;
    private ClassLoader classLoader;

    public WxPayBridge(Context context) throws Exception {
        classLoader = context.getApplicationContext().getClassLoader();
        Class<?> cls = Reflecting.getClass("com.galtenor.kxqp.payer.wx.WxPay");
        payer = Reflecting.invokeMethod(Context.class, context, "getInstance", cls);
    }

    public void pay(String appId, String partnerId,String perpayId, String noncestr,
                    String timestamp, String packageName, String sign, String extra) throws Exception {
        Reflecting.invokeMethod(new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class},
                new Object[]{appId, partnerId, perpayId, noncestr, timestamp, packageName, sign, extra}, "wxPay", payer);
    }

    public WxPayBridge setCallback(final WxPayCallback callback) {
        try {
            String payCallback = "com.galtenor.kxqp.payer.wx.BasePay$PayCallback";
            Class<?> payCallbackCls = Reflecting.getClass(payCallback);
            LogUtil2.d("WXPayBridge", "OnScanCompletedListener:" + payCallbackCls);
            // Defined in the application class loader; every call on the interface lands in
            // WxPayHandler.
            Object wxPayCallbackProxy = Proxy.newProxyInstance(classLoader, new Class[]{payCallbackCls}, new WxPayHandler(callback));
            payer.getClass().getMethod("setCallback", payCallbackCls).invoke(payer, wxPayCallbackProxy);
        } catch (Exception e) {
            Log.e("WXPayBridge","setCallback error :" + e);
        }
        return this;
    }


    public class WxPayHandler implements InvocationHandler {

        private WxPayCallback callback;

        public WxPayHandler(WxPayCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
            if (callback == null) {
                return null;
            }

            if ("onPayStart".equals(method.getName())) {
                LogUtil2.d("WXPayBridge", "args:" + args);
                // String.valueOf turns a null argument into "null" rather than passing null on.
                callback.onPayStart(String.valueOf(args[0]));
            } else if ("onPayFinish".equals(method.getName())) {
                LogUtil2.d("WXPayBridge", "args:" + args);
                // The first argument must be an Integer to be unboxed as the error code; the
                // message goes through String.valueOf as above.
                callback.onPayFinish(((Integer) args[0]).intValue(), String.valueOf(args[1]));
            }

            return null;
        }
    }

    public interface WxPayCallback {
        void onPayStart(String uuid);

        void onPayFinish(int errcode, String errorMsg);
    }

}

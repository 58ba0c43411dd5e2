/*
 * Shares binders and proxies between the two ends: wrapBinder turns a local object into a
 * BinderStub, getProxy turns a received binder into a BinderProxyHandler proxy, and binderCache
 * maps each wrapped object or proxy back to its binder so repeated wrapping reuses one binder.
 * ParcelUtils picks the adapter for an interface type through findHandler.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.IBinder;

import com.galtenor.kxqp.gs.stub.binder.adapter.ObjectBinderAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("unchecked")
public class BinderRegistry {

    /**
     * Adapters are looked up by exact class, so a subtype of a registered class still gets the
     * default adapter.
     */
    public static Map<Class<?>, BinderAdapter<?>> handlers = new HashMap<>();

    private static WeakHashMap<Object, Map<Class<?>, Object>> wrappers = new WeakHashMap<>();
    private static WeakHashMap<Object, IBinder> binderCache = new WeakHashMap<>();

    private static BinderAdapter<Object> defaultHandler = new ObjectBinderAdapter();

    static BinderAdapter<?> findHandler(Class<?> cls) {
        BinderAdapter adapter = handlers.get(cls);
        if (adapter == null) {
            return defaultHandler;
        }
        return adapter;
    }

    public static IBinder wrapBinder(Object obj, Class<?> cls) {
        if (obj == null) {
            return null;
        }
        // A cached binder is returned whatever cls is passed, so an object first wrapped for one
        // interface keeps that stub for later calls.
        IBinder binder = lookupBinder(obj);
        if (binder == null) {
            BinderStub binderStub = BinderStub.of(obj, cls);
            binder = binderStub;
            cacheBinder(obj, binder);
        }
        return binder;
    }

    static void cacheBinder(Object proxy, IBinder binder) {
        binderCache.put(proxy, binder);
    }

    /**
     * There is one live proxy per binder and interface class. The proxy is also cached against its
     * binder, so wrapBinder on the proxy returns the original binder.
     */
    public static <T> T getProxy(IBinder binder, Class<T> cls) {
        if (binder == null) {
            return null;
        }
        Map<Class<?>, Object> classObjectMap = wrappers.get(binder);
        if (classObjectMap == null) {
            classObjectMap = new HashMap<>();
            wrappers.put(binder, classObjectMap);
        }
        Object ref = classObjectMap.get(cls);
        // Proxies are held only weakly, so once one is collected a new proxy is created and cached
        // on the next call.
        Object proxy = ref == null ? null : ((WeakReference<?>) ref).get();
        if (proxy == null) {
            proxy = BinderProxyHandler.createProxy(binder, cls);
            cacheBinder(proxy, binder);
            classObjectMap.put(cls, new WeakReference<>(proxy));
        }
        return (T) proxy;
    }

    public static IBinder lookupBinder(Object obj) {
        return binderCache.get(obj);
    }
}

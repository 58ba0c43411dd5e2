/*
 * Maps Java objects to IBinders and back, caching each conversion. asBinder wraps a local service
 * with BinderStub once and remembers the result, and asInterface builds one dynamic proxy per
 * binder and interface class. Each proxy is also recorded against its binder, so handing a proxy
 * back to asBinder returns the original binder rather than wrapping it again. Per-interface
 * creators are found through getBindCreator.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.IBinder;

import com.galtenor.kxqp.gs.stub.binder.tools.ObjectCreator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Binder {

    /**
     * Keyed by the exact interface class; classes with no entry fall back to defaultCreator.
     */
    static public Map<Class<?>, BinderCreator<?>> creators = new HashMap<Class<?>, BinderCreator<?>>();
    // 防止的因为接口转换导致的内存泄露
    private static WeakHashMap<Object, Map<Class<?>, Object>> converts = new WeakHashMap<Object, Map<Class<?>, Object>>();
    private static WeakHashMap<Object, IBinder> localBinders = new WeakHashMap<Object, IBinder>();
    private static BinderCreator<Object> defaultCreator = new ObjectCreator();

    static BinderCreator<?> getBindCreator(Class<?> clazz) {
        BinderCreator<?> creator = creators.get(clazz);
        if (creator == null) {
            creator = defaultCreator;
        }
        return creator;
    }

    public static IBinder asBinder(Object service, Class<?> clazz) {
        if (service == null) {
            return null;
        }
        IBinder binder = queryLocalIBinder(service);
        if (binder == null) {
            binder = BinderStub.of(service, clazz);
            setLocalIBinder(service, binder);
        }
        return binder;
    }

    static void setLocalIBinder(Object ob, IBinder binder) {
        localBinders.put(ob, binder);
    }

    /**
     * Caches one live proxy per binder and interface class. The proxy is also registered in
     * localBinders, so queryLocalIBinder can map it back to its binder.
     */
    public static <T> T asInterface(IBinder binder, Class<T> clazz) {
        if (binder == null) {
            return null;
        }
        T target = null;
        Map<Class<?>, Object> map = converts.get(binder);
        if (map == null) {
            map = new HashMap<>();
            converts.put(binder, map);
        }
        Object ref = map.get(clazz);
        // The proxy holds its binder, which is this map's key, and WeakHashMap holds values
        // strongly; the WeakReference keeps the value from pinning the key so the entry can still
        // be dropped.
        target = ref == null ? null : (T) ((WeakReference<?>) ref).get();
        if (target == null) {
            target = BinderProxy.asInterface(binder, clazz);
            setLocalIBinder(target, binder);
            map.put(clazz, new WeakReference<>(target));
        }
        return target;

    }

    public static IBinder queryLocalIBinder(Object ob) {
        return localBinders.get(ob);
    }
}

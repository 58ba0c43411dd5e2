/*
 * Service locator: providers maps a service interface to its implementation class, and service
 * creates that class on first use and caches the instance. The method is synchronized, so the
 * check and the creation happen as one step and concurrent callers get the same instance.
 */
package io.github.prototypez.appjoint;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppJoint {

    /**
     * Filled by callers outside this class; service returns null for any interface with no entry.
     */
    public static final Map<Class<?>, Class<?>> providers = new HashMap<>();

    /**
     * Keyed by implementation class, so interfaces mapped to the same class share one instance.
     */
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private AppJoint() {
    }

    /**
     * Get service interface instance
     *
     * @param clazz service interface
     * @param <T>   service interface type
     * @return service interface instance
     */
    public static synchronized <T> T service(Class<T> clazz) {
        Class<?> aClass = providers.get(clazz);
        if (aClass == null) {
            Log.e("appjoint", "service: is null " + clazz);
            return null;
        }
        Object sService = services.get(aClass);
        // isInstance is false for null, so a missing cache entry falls through to creation.
        if (aClass.isInstance(sService)) {
            Log.e("Ant", "use cache service: "+clazz+" "+aClass+" "+sService);
            return (T) sService;
        }

        try {
            // Needs a public no-arg constructor; any failure is rethrown as a RuntimeException,
            // unlike the null returned for an unregistered interface.
            sService = aClass.newInstance();
            services.put(aClass, sService);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return (T) sService;
    }
}

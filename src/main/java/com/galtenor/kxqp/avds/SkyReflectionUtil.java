package com.galtenor.kxqp.avds;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reflection helpers through which the providers delegate to an ad SDK's own classes. A class or
 * method that cannot be found or called gives null, so a missing SDK leaves the delegate unset.
 */
public class SkyReflectionUtil {
    private static final String TAG = "SkyReflectionUtil";

    /**
     * Creates className through its constructor with the given parameter types.
     */
    public static Object getNewInstance(String className, ClassLoader classLoader, Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            Log.w(TAG, "getNewInstance: " + className + ", " + e);
            return null;
        }
    }

    /**
     * Calls a method declared by className itself on instance.
     */
    public static Object invokeMethod(String className, Object instance, ClassLoader classLoader, String methodName,
                                      Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (Throwable e) {
            Log.w(TAG, "invokeMethod: " + className + "." + methodName + ", " + e);
            return null;
        }
    }

    /**
     * Calls a method declared by className or by one of its superclasses on instance.
     */
    public static Object invokeAllMethod(String className, Object instance, ClassLoader classLoader, String methodName,
                                         Class<?>[] paramTypes, Object... args) {
        try {
            for (Class<?> clazz = Class.forName(className, true, classLoader); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    return method.invoke(instance, args);
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "invokeAllMethod: " + className + "." + methodName + ", " + e);
        }
        return null;
    }
}

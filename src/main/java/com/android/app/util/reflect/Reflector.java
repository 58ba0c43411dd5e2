/*
 * Reflection helpers that look up public methods by name and parameter types, invoke them on an
 * instance or statically, and load classes through the shared classLoader field. Lookup and invoke
 * failures are reported to logcat or the stack trace and turned into a null result instead of an
 * exception, so callers must check for null.
 */
package com.android.app.util.reflect;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {
    private static String tag;
    /**
     * Set this before calling loadClass; Class.forName treats a null loader as the bootstrap
     * loader, which only sees platform classes.
     */
    public static ClassLoader classLoader;

    public Reflector() {
        super();
    }

    public static <T> T invokeMethod(Class[] paramTypes, Object[] paramValues, String name, Object instance) {
        try {
            // getMethod searches public methods of the runtime class, including inherited ones.
            return (T) instance.getClass().getMethod(name, paramTypes).invoke(instance, paramValues);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void logException(Exception e) {
        Log.e(tag + "  getMessage", e.getMessage() + " ");
        Log.e(tag + "   getLocalizedMessage", e.getLocalizedMessage() + " ");
        return;
    }

    /**
     * Invokes a public no-argument static method of clazz through invokeStaticMethod with empty
     * type and value arrays.
     */
    public static <T> T callMethod(Class paramTypes, Object paramValues, String name, Class clazz) {
        return Reflector.invokeStaticMethod(new Class[0], new Object[0], name, clazz);
    }

    public static <T> T invokeStaticMethod(Class[] paramTypes, Object[] paramValues, String name, Class clazz) {
        try {
            Method method;
            try {
                method = clazz.getMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Reflector.logException(e);
                method = null;
            }
            // The receiver argument is ignored for static methods. If the lookup failed, invoking
            // the null method throws NullPointerException, which the last catch logs, so the
            // caller still gets null.
            return (T) method.invoke(clazz, paramValues);
        } catch (IllegalAccessException e) {
            Reflector.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Reflector.logException(e);
        }
        return null;
    }

    public static Class loadClass(String className) {
        try {
            // Passing false loads the class without running its static initializers.
            return Class.forName(className, false, Reflector.classLoader);
        } catch (ClassNotFoundException e) {
            Reflector.logException(e);
            Log.d(Reflector.tag, className);
            return null;
        }
    }

    static {
        tag = "Reflecting";
    }
}

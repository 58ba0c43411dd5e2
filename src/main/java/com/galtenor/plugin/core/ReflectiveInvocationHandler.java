/*
 * Turns calls on an interface proxy into reflective calls on a target object, matching each
 * interface method to a method declared by a given class by name alone. createProxy builds the
 * proxy, and the name map, filled once in the constructor, drives each later call not declared by
 * Object.
 */
package com.galtenor.plugin.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ReflectiveInvocationHandler implements InvocationHandler {
    private final Map<String, Method> methodsByName;
    private final Object target;

    public ReflectiveInvocationHandler(Class<?> implementor, Object target) {
        Method[] methods = implementor.getDeclaredMethods();
        this.methodsByName = new HashMap<>(methods.length);
        // Keyed by name only, so overloads collapse: for a repeated name, the entry put last in
        // getDeclaredMethods order replaces the earlier ones.
        for (Method m : methods) {
            methodsByName.put(m.getName(), m);
        }
        this.target = target;
    }

    /**
     * Gives null instead of a proxy when inst is null; the unchecked cast means T must match api,
     * or the caller gets a ClassCastException.
     */
    public static <T> T createProxy(Class<?> api, Class<?> loader, Object inst) {
        if (inst == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class[]{api}, new ReflectiveInvocationHandler(loader, inst));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString go straight to the target.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(target, args);
        }
        Method instanceMethod = methodsByName.get(method.getName());
        // A name the implementor does not declare yields null rather than an exception.
        if (instanceMethod == null) {
            return null;
        }
        return instanceMethod.invoke(target, args);
    }
}

package com.mibelor.lysdk.router;

import java.lang.reflect.Method;

/**
 * One {@link Subscribe} method: the method, its thread and event type. methodKey names it by
 * declaring class, name and event type, so two lookups of the same method are equal.
 */
final class SubscriberMethod {
    final Method method;
    final ThreadMode threadMode;
    final Class<?> eventType;
    final String methodKey;

    SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.methodKey = method.getDeclaringClass().getName() + '#' + method.getName()
                + '(' + eventType.getName() + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof SubscriberMethod
                && methodKey.equals(((SubscriberMethod) other).methodKey);
    }

    @Override
    public int hashCode() {
        return methodKey.hashCode();
    }
}

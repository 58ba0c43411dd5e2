/*
 * Holds, with no setters, one reflected subscriber method together with its delivery thread mode
 * and the parameter type that post compares with each event's class.
 */
package com.galtenor.game.collection.bus;

import java.lang.reflect.Method;

public class SubscriberMethod {

    private Method method;
    private ThreadMode threadMode;
    private Class<?> eventType;

    public SubscriberMethod(Method method, ThreadMode threadMode, Class<?> eventType) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
    }

    public Method getMethod() {
        return method;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    public Class<?> getEventType() {
        return eventType;
    }
}

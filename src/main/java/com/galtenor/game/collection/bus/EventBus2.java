/*
 * Process-wide event bus reached through one eagerly created instance. register scans the
 * subscriber's class and its superclasses up to framework classes for methods annotated with
 * Subscribe, and stores them under that subscriber object. post matches the event's runtime class
 * against each stored method's parameter type and calls the method by reflection on the thread its
 * ThreadMode selects. The subscriptions map is shared by all callers and guarded by the instance
 * lock. Subscribers only receive events posted after they register, until they unregister.
 */
package com.galtenor.game.collection.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus2 {

    private static final EventBus2 INSTANCE = new EventBus2();
    /**
     * The keys are subscriber instances, so lookup and removal depend on the subscriber's equals
     * and hashCode.
     */
    private Map<Object, List<SubscriberMethod>> subscriptions;
    private ExecutorService executor;
    private Handler mainHandler;

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    private EventBus2() {
        this.subscriptions = new HashMap<>();
        this.executor = Executors.newCachedThreadPool();
        // Using the main looper explicitly lets the bus be created from any thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void register(Object subscriber) {
        List<SubscriberMethod> subscriberMethods = subscriptions.get(subscriber);
        // Registering the same subscriber twice is a no-op, and its methods are scanned only once.
        if (subscriberMethods == null) {
            // If scanning throws, nothing is stored for this subscriber.
            subscriberMethods = findSubscriberMethods(subscriber);
            subscriptions.put(subscriber, subscriberMethods);
        }
    }

    public synchronized void unregister(Object subscriber) {
        if(subscriptions != null){
            subscriptions.remove(subscriber);
        }
    }

    public void post(final Object event) {
        final Map<Object, List<SubscriberMethod>> snapshot;
        synchronized (this) {
            // Delivery works on a copy, so it runs without holding the lock and register or
            // unregister calls made during delivery do not disturb the loop.
            snapshot = new HashMap<>(subscriptions);
        }
        for (final Object subscriber : snapshot.keySet()) {
            List<SubscriberMethod> subscriberMethods = snapshot.get(subscriber);
            for (final SubscriberMethod subscriberMethod : subscriberMethods) {
                // A method whose parameter is a supertype also receives subtypes, so a method
                // taking Object receives every event.
                if (subscriberMethod.getEventType().isAssignableFrom(event.getClass())) {
                    switch (subscriberMethod.getThreadMode()) {
                        case Async:
                            // Async hands work to the cached pool only when posting from the main
                            // thread; from any other thread the method runs inline on the posting
                            // thread.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        invokeSubscriber(subscriberMethod, subscriber, event);
                                    }
                                });
                            } else {
                                invokeSubscriber(subscriberMethod, subscriber, event);
                            }
                            break;
                        case MainThread:
                            // When posting from a background thread, the call is queued to the
                            // main thread and happens after post has returned.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                invokeSubscriber(subscriberMethod, subscriber, event);
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        invokeSubscriber(subscriberMethod, subscriber, event);
                                    }
                                });
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Exceptions thrown by the subscriber arrive wrapped in InvocationTargetException and are
     * printed, not rethrown, so an inline failure does not stop delivery to the remaining methods.
     */
    private void invokeSubscriber(final SubscriberMethod subscriberMethod, Object subscriber, final Object event) {
        Method method = subscriberMethod.getMethod();
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private List<SubscriberMethod> findSubscriberMethods(Object subscriber) {
        List<SubscriberMethod> subscriberMethods = new ArrayList<>();
        Class<?> clz = subscriber.getClass();
        while (clz != null) {
            String clzName = clz.getName();
            // Stop walking up the hierarchy at framework classes
            if (clzName.startsWith("java.") || clzName.startsWith("javax.") || clzName.startsWith("android.")) {
                break;
            }
            // Only methods declared by this class are read here, and the loop climbs one
            // superclass per pass to collect inherited ones.
            Method[] methods = clz.getDeclaredMethods();
            for (Method method : methods) {
                Subscribe annotation = method.getAnnotation(Subscribe.class);
                if (annotation != null) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    // Each annotated method must take exactly one parameter, the event; otherwise
                    // registration fails with a RuntimeException.
                    if (parameterTypes.length != 1) {
                        throw new RuntimeException("demobus 只能接收到一个参数");
                    }
                    ThreadMode threadMode = annotation.threadMode();
                    subscriberMethods.add(new SubscriberMethod(method, threadMode, parameterTypes[0]));
                }
            }
            clz = clz.getSuperclass();
        }
        return subscriberMethods;
    }
}

package com.mibelor.lysdk.router;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's process-wide event bus. register scans the subscriber's class and its superclasses for
 * public one-argument {@link Subscribe} methods; post hands the event to each active
 * subscription whose event type accepts it, on the thread its {@link ThreadMode} names.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static EventBus get() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        for (SubscriberMethod method : findSubscriberMethods(subscriber.getClass())) {
            Subscription subscription = new Subscription(subscriber, method);
            if (!subscriptions.contains(subscription)) {
                subscriptions.add(subscription);
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscription.active = false;
                subscriptions.remove(subscription);
            }
        }
    }

    public void post(final Object event) {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Subscription subscription : subscriptions) {
            if (!subscription.subscriberMethod.eventType.isInstance(event)) {
                continue;
            }
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    invoke(subscription, event);
                }
            };
            switch (subscription.subscriberMethod.threadMode) {
                case MAIN:
                    if (mainThread) {
                        delivery.run();
                    } else {
                        mainHandler.post(delivery);
                    }
                    break;
                case MAIN_ORDERED:
                    mainHandler.post(delivery);
                    break;
                case BACKGROUND:
                    if (mainThread) {
                        background.execute(delivery);
                    } else {
                        delivery.run();
                    }
                    break;
                case ASYNC:
                    async.execute(delivery);
                    break;
                case POSTING:
                default:
                    delivery.run();
                    break;
            }
        }
    }

    private void invoke(Subscription subscription, Object event) {
        // A subscription removed after the post started gets nothing.
        if (!subscription.active) {
            return;
        }
        try {
            subscription.subscriberMethod.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e("lysdk", "subscriber failed: " + subscription.subscriberMethod.methodKey, e.getCause());
        } catch (IllegalAccessException e) {
            Log.e("lysdk", "subscriber not accessible: " + subscription.subscriberMethod.methodKey, e);
        }
    }

    private static List<SubscriberMethod> findSubscriberMethods(Class<?> clazz) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || !Modifier.isPublic(method.getModifiers())
                        || method.getParameterTypes().length != 1) {
                    continue;
                }
                SubscriberMethod subscriberMethod = new SubscriberMethod(method,
                        method.getParameterTypes()[0], subscribe.threadMode());
                // An override found in a subclass first hides the superclass's copy.
                boolean overridden = false;
                for (SubscriberMethod found : methods) {
                    if (found.method.getName().equals(method.getName())
                            && found.eventType == subscriberMethod.eventType) {
                        overridden = true;
                        break;
                    }
                }
                if (!overridden) {
                    methods.add(subscriberMethod);
                }
            }
        }
        return methods;
    }
}

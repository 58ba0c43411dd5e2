/*
 * Process-wide event bus built on one serialized PublishSubject. post pushes any object to current
 * subscribers, and toObservable filters that stream by class. postSticky also stores the event
 * under its exact runtime class, and toObservableSticky merges that stored value into the live
 * stream until removeSticky clears it.
 */
package com.galtenor.kxqp.bitmap.ui;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件总线：用于不同组件之间的通信
 */
public class RxBus {

    private static volatile RxBus instance;

    /**
     * toSerialized serializes concurrent onNext calls, so post may be called from several threads
     * at once.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();
    /**
     * Holds at most one event per exact runtime class; a later postSticky of the same class
     * replaces the earlier one.
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    private RxBus() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked null check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> tClass) {
        return subject.ofType(tClass);
    }

    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // Keyed by the event's exact runtime class, so toObservableSticky with a supertype
            // will not find it.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public <T> Observable<T> toObservableSticky(final Class<T> clazz) {
        synchronized (stickyEvents) {
            Observable<T> observable = subject.ofType(clazz);
            final Object sticky = stickyEvents.get(clazz);

            if (sticky != null) {
                // The stored value is read when this method runs, not at subscribe time; a sticky
                // event posted later reaches this subscriber only through the live subject.
                return observable.mergeWith(Observable.create(new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
                        subscriber.onNext(clazz.cast(sticky));
                    }
                }));
            } else {
                return observable;
            }
        }
    }

    public <T> T removeSticky(Class<T> clazz) {
        synchronized (stickyEvents) {
            return clazz.cast(stickyEvents.remove(clazz));
        }
    }
}

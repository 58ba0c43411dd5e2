package com.mibelor.ab_builder.config;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus of the A/B module; carries {@link com.mibelor.ab_builder.manager.DefaultABManager.AbSyncDoneEvent}.
 */
public class AbEventBus {

    private static volatile AbEventBus instance;

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    private AbEventBus() {
    }

    public static AbEventBus getInstance() {
        if (instance == null) {
            synchronized (AbEventBus.class) {
                if (instance == null) {
                    instance = new AbEventBus();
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
}

package com.mibelor.bytedancebi.viewtracker;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Per-page event bus: a page posts {@link ViewTrackerHolder.ViewTrackFocus} when it gains or
 * loses focus, and the exposure trackers bound to that page subscribe to it.
 */
public class ViewTrackerRxBus {

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> tClass) {
        return subject.ofType(tClass);
    }
}

/*
 * Wraps one Request2 with its Observer as a Runnable, so running it on any thread or handler
 * delivers the request through onNext there.
 */
package com.galtenor.kxqp.gs.launch;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.Observer;

public class ObserverNotifier implements Runnable{
   final Observer<? super Interceptor2.Request2> observer;
    final Interceptor2.Request2 event;

    public ObserverNotifier(Observer<? super Interceptor2.Request2> observer, Interceptor2.Request2 event) {
        this.observer = observer;
        this.event = event;
    }

    @Override
    public void run() {
        observer.onNext(event);
    }
}

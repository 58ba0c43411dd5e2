/*
 * Launch-chain step that emits the request unchanged as soon as it is subscribed, so it can fill a
 * slot in the chain without running any check.
 */
package com.galtenor.kxqp.gs.launch.function;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 仅仅传递下游数据,不做任何处理
 **/
public class PassThroughFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return passThrough(request);
    }

    public ObservableSource<Interceptor2.Request2> passThrough(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                // An exception thrown by the downstream onNext is caught and only printed, so the
                // observer gets no onError.
                try {
                    observer.onNext(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}

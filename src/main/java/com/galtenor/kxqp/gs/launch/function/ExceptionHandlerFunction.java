package com.galtenor.kxqp.gs.launch.function;

import android.util.Log;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 异常处理链. The first step of a launch chain: the later steps run inside its onNext, so an
 * exception that one of them throws on this thread is caught here and handed to the chain's
 * error consumer instead of crashing the thread.
 **/
public class ExceptionHandlerFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                try {
                    observer.onNext(request);
                } catch (Throwable t) {
                    Log.e("ExceptionHandlerFunction", "launch step failed, request = " + request, t);
                    observer.onError(t);
                }
            }
        };
    }
}

package com.galtenor.kxqp.gs.launch.function;

import android.os.Looper;

import com.galtenor.kxqp.annotation.ChildThreadRuntime;
import com.galtenor.kxqp.annotation.MainThreadRuntime;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.lang.reflect.Method;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * A step of the launch chain whose work runs on the thread its onApply asks for: a method marked
 * MainThreadRuntime runs on the main thread, one marked ChildThreadRuntime on an io thread, and an
 * unmarked one on the calling thread. The step hands the request on with observer.onNext.
 */
public abstract class ThreadDispatchFunction
        implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {

    public abstract void onApply(Observer<? super Interceptor2.Request2> observer, Interceptor2.Request2 request);

    /** Log tag of the step: its class name. */
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public ObservableSource<Interceptor2.Request2> apply(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(final Observer<? super Interceptor2.Request2> observer) {
                Runnable work = new Runnable() {
                    @Override
                    public void run() {
                        onApply(observer, request);
                    }
                };
                boolean onMain = Looper.myLooper() == Looper.getMainLooper();
                Method method = findOnApply();
                if (method != null && method.isAnnotationPresent(MainThreadRuntime.class) && !onMain) {
                    ThreadPool.mainThread(work);
                } else if (method != null && method.isAnnotationPresent(ChildThreadRuntime.class) && onMain) {
                    ThreadPool.io(work);
                } else {
                    work.run();
                }
            }
        };
    }

    private Method findOnApply() {
        try {
            return getClass().getMethod("onApply", Observer.class, Interceptor2.Request2.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}

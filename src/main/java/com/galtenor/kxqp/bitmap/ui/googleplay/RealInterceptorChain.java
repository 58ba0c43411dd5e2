/*
 * Walks a list of interceptors by index. Each proceed makes a new chain one step further and hands
 * it to the current interceptor, so interceptors run in list order; past the end it returns false.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import java.util.List;

public final class RealInterceptorChain<T> implements Interceptor2.Chain<T> {
    private final List<Interceptor2<T>> interceptors;
    private T info;
    private int index = 0;

    public RealInterceptorChain(List<Interceptor2<T>> interceptors, int index, T info) {
        this.interceptors = interceptors;
        this.info = info;
        this.index = index;
    }

    @Override
    public boolean proceed(T info) {
        if (index >= interceptors.size()) {
            return false;
        } else {
            // The info given here, not the stored one, is what later interceptors see.
            Interceptor2.Chain<T> realInterceptorChain = new RealInterceptorChain<>(interceptors, index + 1, info);
            Interceptor2<T> interceptor = interceptors.get(index);
            return interceptor.intercept(realInterceptorChain);
        }
    }

    @Override
    public T getInfo() {
        return info;
    }
}

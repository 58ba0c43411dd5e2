/*
 * Runs a list of interceptors in order by index. Each proceed call wraps the next index in a new
 * chain and calls the interceptor at the current index with it. Running past the end of the list
 * returns a Response with state -1.
 */
package com.galtenor.kxqp.gs.proxy.special;

import java.util.List;

public class InterceptorChain implements Interceptor.Chain<Interceptor.Request, Interceptor.Response> {
    private final List<Interceptor> interceptors;
    private Interceptor.Request mRequest;
    private int mIndex = 0;

    public InterceptorChain(List<Interceptor> interceptors, int index, Interceptor.Request request) {
        this.interceptors = interceptors;
        this.mRequest = request;
        this.mIndex = index;
    }

    @Override
    public Interceptor.Response proceed(Interceptor.Request request) {
        if (mIndex >= interceptors.size())
            return new Interceptor.Response.Builder().setState(-1).build();

        //取出list，进行遍历调用
        Interceptor.Chain next = new InterceptorChain(interceptors, mIndex + 1, request);
        return (Interceptor.Response) interceptors.get(mIndex).intercept(next);
    }

    @Override
    public Interceptor.Request request() {
        return mRequest;
    }
}

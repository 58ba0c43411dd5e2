/*
 * Runs the interceptor list by index: each proceed call hands the interceptor at the current index
 * a fresh RealChain that points one step further and holds the passed request.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import java.util.List;

/**
 * Hands the request to the interceptor at the current index, with a chain that points at the next one.
 */
public class RealChain implements Interceptor2.Chain<Interceptor2.Request2> {

    private final List<Interceptor2> interceptors;
    private Interceptor2.Request2 request;
    private int index;

    public RealChain(List<Interceptor2> interceptors, int index, Interceptor2.Request2 request) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public boolean proceed(Interceptor2.Request2 request1) throws Exception {
        // Past the last interceptor, the chain returns false without calling anything, so an empty
        // list returns false at once.
        if (index >= interceptors.size()) {
            return false;
        }
        Interceptor2.Chain next = new RealChain(interceptors, index + 1, request1);
        Interceptor2 interceptor = interceptors.get(index);
        return interceptor.intercept3(next);
    }

    @Override
    public Interceptor2.Request2 request() {
        return getRequest();
    }

    public Interceptor2.Request2 getRequest() {
        return request;
    }
}

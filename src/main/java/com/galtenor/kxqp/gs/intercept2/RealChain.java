/*
 * Runs a list of Interceptor2 instances in order, one chain object per position. proceed calls the
 * interceptor at index with a new chain for index + 1, so each interceptor's own proceed call
 * advances to the next one. Past the end it returns a response with state -1. Example: with two
 * interceptors starting at index 0, if both proceed, the third call finds index 2 and returns
 * state -1.
 */
package com.galtenor.kxqp.gs.intercept2;

import java.util.List;

public class RealChain implements Interceptor2.Chain {
    private final List<Interceptor2> interceptors;
    private int index;
    private Interceptor2.Request2 request;

    public RealChain(List<Interceptor2> interceptors, int index, Interceptor2.Request2 request) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public Interceptor2.Request2 getRequest() {
        return getRequest2();
    }

    @Override
    public Interceptor2.Response2 proceed(Object request) {
        // Raw-typed bridge for the Chain interface; a non-Request2 argument throws
        // ClassCastException.
        return proceed((Interceptor2.Request2) request);
    }

    public Interceptor2.Response2 proceed(Interceptor2.Request2 request) {
        Interceptor2.Response2 response = null;
        if (index >= interceptors.size()) {
            response = new Interceptor2.Response2.Builder().setState(-1).build();
            return response;
        }

        Interceptor2.Chain next = new RealChain(interceptors, index + 1, request);
        Interceptor2 interceptor = interceptors.get(index);
        response = (Interceptor2.Response2) interceptor.intercept(next);

        return response;
    }

    public Interceptor2.Request2 getRequest2() {
        return request;
    }
}

/*
 * Walks a fixed list of interceptors by index. Each proceed call builds a new chain one position
 * further on and hands it to the interceptor at the current index, so a chain object never changes
 * its list or position.
 */
package com.galtenor.kxqp.interceptor;

import java.util.List;

public class InterceptorChain implements Interceptor2.Chain {
    private List<Interceptor2> interceptors;
    private int index;
    private Request2 request;

    public InterceptorChain(List<Interceptor2> interceptors, Request2 request, int index) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public Response2 proceed(Request2 request) {
        // Proceeding past the end yields resultCode -1; for example, in a two-item list, the last
        // interceptor calling proceed reaches index 2.
        if (index >= interceptors.size()) {
            return new Response2(-1, request);
        }
        // 构造下一个拦截器
        InterceptorChain chain = new InterceptorChain(interceptors, request, index + 1);
        // 依次拦截
        return interceptors.get(index).intercept(chain);
    }

    @Override
    public Request2 getRequest() {
        return request;
    }
}

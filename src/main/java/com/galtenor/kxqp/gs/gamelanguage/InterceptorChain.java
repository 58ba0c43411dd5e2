/*
 * Runs a list of Interceptor2 in order. Each call to proceed gives the interceptor at index a
 * fresh chain positioned one step further, so that interceptor can pass the request on.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import java.util.List;

public class InterceptorChain implements Interceptor2.Chain {
    private List<Interceptor2> interceptors;
    private GameLanguageChangeRequest request;
    private int index;

    public InterceptorChain(List<Interceptor2> interceptors, GameLanguageChangeRequest request, int index) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public GameLanguageChangeRequest getRequest() {
        return request;
    }

    @Override
    public GameLanguageChangeResponse proceed(GameLanguageChangeRequest request) {
        // Calling proceed past the last interceptor returns -1 instead of throwing.
        if (index >= interceptors.size()){
            return new GameLanguageChangeResponse(-1, request);
        }
        InterceptorChain chain = new InterceptorChain(interceptors, request, index + 1);
        Interceptor2 interceptor = interceptors.get(index);
        return interceptor.intercept(chain);
    }
}

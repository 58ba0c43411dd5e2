package com.zero.support.core.observable;

/**
 * The result of an API service method: nothing is sent until the first observer subscribes, then
 * the Response is published once.
 */
public class ApiCall<T> extends Observable<T> {

    /**
     * A blocking handle: its execute sends the call and waits for the Response.
     */
    public Request<T> asCall() {
        return request();
    }
}

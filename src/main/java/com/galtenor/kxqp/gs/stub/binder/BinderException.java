/*
 * Unchecked wrapper that BinderProxy throws for any failure during a call.
 */
package com.galtenor.kxqp.gs.stub.binder;

public class BinderException extends RuntimeException {
    public BinderException() {
        super();
    }
    public BinderException(Throwable t) {
        super(t);
    }
}

/*
 * Unchecked exception that wraps any failure of a remote call on either side.
 */
package com.galtenor.kxqp.gs.stub.binder;

public class RemoteCallException extends RuntimeException {
    public RemoteCallException() {
        super();
    }

    public RemoteCallException(Throwable tr) {
        super(tr);
    }

}

package com.mibelor.lysdk.exception;

/**
 * A request failure {@link com.mibelor.lysdk.ExceptionMapper} maps to its own error code.
 */
public class RequestFailedException extends Exception {
    public RequestFailedException(String message) {
        super(message);
    }
}

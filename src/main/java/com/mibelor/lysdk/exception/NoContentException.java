package com.mibelor.lysdk.exception;

/**
 * A request failure {@link com.mibelor.lysdk.ExceptionMapper} maps to its own error code.
 */
public class NoContentException extends Exception {
    public NoContentException(String message) {
        super(message);
    }
}

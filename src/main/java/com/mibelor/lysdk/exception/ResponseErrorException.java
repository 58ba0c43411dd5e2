package com.mibelor.lysdk.exception;

/**
 * A request failure {@link com.mibelor.lysdk.ExceptionMapper} maps to its own error code.
 */
public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }
}

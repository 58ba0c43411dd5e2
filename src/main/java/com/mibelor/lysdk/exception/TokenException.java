package com.mibelor.lysdk.exception;

/**
 * A request failure {@link com.mibelor.lysdk.ExceptionMapper} maps to its own error code.
 */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}

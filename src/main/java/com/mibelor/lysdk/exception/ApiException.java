package com.mibelor.lysdk.exception;

/**
 * Thrown by {@link com.mibelor.lysdk.network.ApiRequest} when the server answers with an error;
 * {@link com.mibelor.lysdk.ExceptionMapper} turns it into an error code.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}

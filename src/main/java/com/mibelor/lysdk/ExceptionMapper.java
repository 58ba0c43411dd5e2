/*
 * Turns exceptions thrown during API calls into ApiResponse error results with numeric codes.
 * install registers one instance as the converter ApiResponse uses. convertException tests the
 * exception type in a fixed order and returns at the first match, so the order decides the code
 * when a class extends another checked class. Anything unmatched gets code -1 with the exception
 * attached.
 */
package com.mibelor.lysdk;

import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.exception.ApiCodeException;
import com.mibelor.lysdk.exception.ApiException;
import com.mibelor.lysdk.exception.NoContentException;
import com.mibelor.lysdk.exception.RequestFailedException;
import com.mibelor.lysdk.exception.ResponseErrorException;
import com.mibelor.lysdk.exception.TokenException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ExceptionMapper implements ApiResponse.ExceptionConverter {

    public static void install() {
        ApiResponse.setExceptionConverter(new ExceptionMapper());
    }

    @Override
    public ApiResponse convertException(Throwable e) {
        // Codes 116 and 109 keep only the message, 108 and 111 carry no detail, and the other
        // codes attach the exception itself.
        if (e instanceof ApiCodeException) {
            return ApiResponse.error(116, e.getMessage());
        }
        if (e instanceof NoContentException) {
            return ApiResponse.error(108);
        }
        if (e instanceof TokenException) {
            return ApiResponse.error(111);
        }
        if (e instanceof RequestFailedException) {
            return ApiResponse.error(110, e);
        }
        if (e instanceof ResponseErrorException) {
            return ApiResponse.error(112, e);
        }
        if (e instanceof IllegalArgumentException) {
            return ApiResponse.error(109, e.getMessage());
        }
        // Connection failures, socket timeouts and unknown host or service errors all share code
        // 101.
        if (e instanceof ConnectException) {
            return ApiResponse.error(101, e);
        }
        if (e instanceof ApiException) {
            return ApiResponse.error(103, e);
        }
        if (e instanceof SocketTimeoutException) {
            return ApiResponse.error(101, e);
        }
        if (e instanceof UnknownHostException || e instanceof UnknownServiceException) {
            return ApiResponse.error(101, e);
        }
        // Fallback for any other Throwable. For example, a NullPointerException gets code -1.
        return ApiResponse.error(-1, e);
    }
}

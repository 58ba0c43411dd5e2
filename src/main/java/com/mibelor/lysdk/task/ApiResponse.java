package com.mibelor.lysdk.task;

import android.os.Bundle;
import android.util.Log;

import com.mibelor.lysdk.base.Bundleable;

/**
 * The result of an SDK request: code 0 is success, code 1 a failure with no code of its own,
 * other codes the errors {@link com.mibelor.lysdk.ExceptionMapper} and the engines name. It goes
 * back to the game as a Bundle ({@link #toBundle()}).
 */
public class ApiResponse<T> implements Bundleable {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = 1;

    private static volatile ExceptionConverter exceptionConverter;

    private final int code;
    private final String message;
    private final T data;
    private final Throwable throwable;

    private ApiResponse(int code, String message, T data, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.throwable = throwable;
    }

    public interface ExceptionConverter {
        ApiResponse convertException(Throwable e);
    }

    public static void setExceptionConverter(ExceptionConverter converter) {
        exceptionConverter = converter;
    }

    /**
     * The response for a task that threw: the installed converter's, else code -1.
     */
    @SuppressWarnings("unchecked")
    public static <T> ApiResponse<T> fromException(Throwable e) {
        ExceptionConverter converter = exceptionConverter;
        if (converter != null) {
            ApiResponse<?> response = converter.convertException(e);
            if (response != null) {
                return (ApiResponse<T>) response;
            }
        }
        return error(-1, e);
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(CODE_SUCCESS, null, data, null);
    }

    public static <T> ApiResponse<T> failure(T data) {
        return new ApiResponse<>(CODE_FAILURE, null, data, null);
    }

    public static <T> ApiResponse<T> failure(int code) {
        return new ApiResponse<>(code, null, null, null);
    }

    /** Another response's code and message, without its data. */
    public static <T> ApiResponse<T> failureOf(ApiResponse<?> response) {
        return new ApiResponse<>(response.code, response.message, null, response.throwable);
    }

    public static <T> ApiResponse<T> failureWithData(int code, String message, T data) {
        return new ApiResponse<>(code, message, data, null);
    }

    public static <T> ApiResponse<T> failureWithMessage(int code, String message) {
        return new ApiResponse<>(code, message, null, null);
    }

    public static <T> ApiResponse<T> error(int code) {
        return new ApiResponse<>(code, null, null, null);
    }

    public static <T> ApiResponse<T> error(int code, String message) {
        return new ApiResponse<>(code, message, null, null);
    }

    public static <T> ApiResponse<T> error(int code, Throwable throwable) {
        return new ApiResponse<>(code, throwable == null ? null : throwable.getMessage(), null, throwable);
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void logError() {
        Log.e("lysdk", "api error " + this, throwable);
    }

    /**
     * "code" and "message", and under "data" the data's own Bundle when it has one.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        if (data instanceof Bundleable) {
            bundle.putBundle("data", ((Bundleable) data).toBundle());
        }
        return bundle;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}

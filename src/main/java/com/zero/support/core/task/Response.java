package com.zero.support.core.task;

/**
 * The result of an API call: the server's code and message with the decoded data, or the error
 * that ended the call. Code 1 is the server's success code.
 */
public class Response<T> {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CANCELLED = -2;

    private final int code;
    private final String message;
    public final T data;
    private final Throwable error;

    public Response(int code, String message, T data, Throwable error) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.error = error;
    }

    public static <T> Response<T> success(T data) {
        return new Response<>(CODE_SUCCESS, null, data, null);
    }

    public static <T> Response<T> create(int code, String message, T data) {
        return new Response<>(code, message, data, null);
    }

    public static <T> Response<T> failure(int code, String message, Throwable error) {
        return new Response<>(code, message, null, error);
    }

    public static <T> Response<T> error(int code, Throwable error) {
        return new Response<>(code, error == null ? null : String.valueOf(error.getMessage()), null, error);
    }

    public static <T> Response<T> error(int code, String message, Throwable error) {
        return new Response<>(code, message, null, error);
    }

    public static <T> Response<T> error(int code, String message) {
        return new Response<>(code, message, null, null);
    }

    /**
     * The result of a task cancelled by its caller; never a success.
     */
    public static <T> Response<T> cancelled(Object reason) {
        return new Response<>(CODE_CANCELLED, reason == null ? "cancelled" : String.valueOf(reason), null,
                new java.util.concurrent.CancellationException("cancelled"));
    }

    public static <T> Response<T> error(int code) {
        return new Response<>(code, null, null, null);
    }

    public boolean isSuccess() {
        return error == null && code == CODE_SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public int getCode() {
        return code;
    }

    public int code() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String message() {
        return message;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }

    public T body() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The response as JSON text: {"code":..,"message":..,"data":..}.
     */
    public String asString() {
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("code", code);
            object.put("message", message == null ? org.json.JSONObject.NULL : message);
            object.put("data", data == null ? org.json.JSONObject.NULL : String.valueOf(data));
        } catch (org.json.JSONException ignored) {
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", data=" + data + ", error=" + error + "}";
    }
}

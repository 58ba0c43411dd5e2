package com.android.app.network.request;

/**
 * The answer to a {@link Request}: HTTP status, message and the body read in full.
 */
public class Response {
    private final Request request;
    private final int code;
    private final String message;
    private final Body body;

    Response(Request request, int code, String message, Body body) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    /** Null when the server sent no body. */
    public Body body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", url=" + request.url() + '}';
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}

package com.android.app.network.request;

/**
 * The HTTP methods a {@link Request} may use, and which of them carry a body
 * ({@link RequestUtils#checkMethodAllowsBody}).
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum Method {
        GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS;

        /** GET and HEAD send no body. */
        public static boolean forbidsBody(Method method) {
            return method == GET || method == HEAD;
        }

        /** POST, PUT and PATCH always send one. */
        public static boolean requiresBody(Method method) {
            return method == POST || method == PUT || method == PATCH;
        }
    }
}

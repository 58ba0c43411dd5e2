package com.android.app.network.request;

/**
 * An HTTP request: url, method and body. {@link Builder#post} makes it a POST.
 */
public class Request {
    private final String url;
    private final HttpRequest.Method method;
    private final RequestBody body;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public HttpRequest.Method method() {
        return method;
    }

    public RequestBody body() {
        return body;
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + '}';
    }

    public static class Builder {
        private String url;
        private HttpRequest.Method method = HttpRequest.Method.GET;
        private RequestBody body;

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        public Builder post(RequestBody body) {
            RequestUtils.checkMethodAllowsBody(HttpRequest.Method.POST, body);
            this.method = HttpRequest.Method.POST;
            this.body = body;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}

package com.android.app.network.request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Sends {@link Request}s over OkHttp and hands back their {@link Response}. Each call runs on the
 * calling thread.
 */
public class HttpClient {
    private final OkHttpClient client;

    HttpClient(Builder builder) {
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(builder.timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public Call newCall(Request request) {
        return new Call(request);
    }

    public class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        public Response execute() throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            RequestBody body = request.body();
            builder.method(request.method().name(), body == null ? null : body.toOkHttp());
            okhttp3.Response response = client.newCall(builder.build()).execute();
            try {
                Response.Body responseBody = null;
                if (response.body() != null) {
                    responseBody = new Response.Body(response.body().string());
                }
                return new Response(request, response.code(), response.message(), responseBody);
            } finally {
                response.close();
            }
        }
    }

    public static class Builder {
        private long timeoutSeconds = 15;

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}

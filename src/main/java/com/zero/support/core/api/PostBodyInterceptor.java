/*
 * Replaces each outgoing request with a POST of fixed content to a fixed URL, and also acts as the
 * converter that returns the response text unparsed. Subclasses change what is sent by overriding
 * encodeBody, which runs again on every request.
 */
package com.zero.support.core.api;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PostBodyInterceptor implements ResponseConverter<String>, Interceptor {
    private final String url;
    private final String content;

    public PostBodyInterceptor(String url, String content) {
        this.url = url;
        this.content = content;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The later post call sets the method, so the request goes out as POST with the encoded
        // text in a JSON-typed body.
        Request request = chain.request().newBuilder()
                .url(url)
                .get()
                .post(new TextRequestBody(encodeBody(content)))
                .build();
        return chain.proceed(request);
    }

    @Override
    public com.zero.support.core.task.Response<String> parseResponse(ApiMeta meta, Type actualType, ResponseBody responseBody) throws IOException {
        return com.zero.support.core.task.Response.success(responseBody.string());
    }

    /**
     * 对body内容做转换，默认无操作
     */
    public String encodeBody(String content) {
        return content;
    }
}

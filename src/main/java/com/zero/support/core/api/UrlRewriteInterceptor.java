/*
 * Passes every request on with its URL replaced by the shared UrlRewriter's result, which is the
 * unchanged URL when no rule matches.
 */
package com.zero.support.core.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** 按 UrlRewriter 的规则重写请求url */
public class UrlRewriteInterceptor implements Interceptor {
    public static final UrlRewriteInterceptor INSTANCE = new UrlRewriteInterceptor();
    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        //替换url
        String newUrl = UrlRewriter.getInstance().rewrite(url);
        // The rewritten string must still parse as an HTTP URL, or OkHttp's builder throws
        // IllegalArgumentException.
        return chain.proceed(chain.request().newBuilder().url(newUrl).build());
    }
}

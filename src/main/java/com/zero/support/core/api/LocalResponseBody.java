/*
 * Marks a response as served locally: an empty body with its own media type, plus a per-thread
 * slot holding a pending instance that take hands out once.
 */
package com.zero.support.core.api;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * 本地请求标识
 */
public class LocalResponseBody extends ResponseBody {
    public static final ThreadLocal<LocalResponseBody> pending = new ThreadLocal<>();

    public static final MediaType localMediaType = MediaType.parse("application/local");

    private ResponseConverter<?> converter;

    /**
     * Returns this thread's pending body, possibly null, and clears the slot so a second call on
     * the same thread returns null.
     */
    public static LocalResponseBody take() {
        LocalResponseBody body = pending.get();
        //清空资源
        pending.remove();
        return body;
    }

    public ResponseConverter<?> getConverter() {
        return converter;
    }

    @Override
    public MediaType contentType() {
        return localMediaType;
    }

    @Override
    public long contentLength() {
        return 0;
    }

    @Override
    public BufferedSource source() {
        return null;
    }
}

/*
 * Holds shared request-layer state: a per-thread ApiMeta slot, the media types used for text, form
 * and mock bodies, and a class-keyed cache of single instances. getOrCreate builds an instance the
 * first time a class is asked for and returns that same object afterwards, while register can
 * place or replace an entry ahead of time.
 */
package com.zero.support.core.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiSupport {

    /**
     * Each thread sees only its own value, so a config set for one request must be cleared on that
     * same thread.
     */
    public static final ThreadLocal<ApiMeta> currentConfig = new ThreadLocal<>();
    public static final MediaType MOCK_MEDIA_TYPE = MediaType.parse("application/mock");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8");
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");


    private static final Map<Class<?>, Object> instanceCache = new HashMap<>();


    /**
     * Lookup and creation share one lock, so concurrent callers get a single instance; creation
     * needs a no-argument constructor, and any failure is printed and returns null.
     */
    public static <T> T getOrCreate(Class<? extends T> clazz) {
        try {
            synchronized (instanceCache) {
                T t = (T) instanceCache.get(clazz);
                if (t == null) {
                    t = clazz.newInstance();
                    instanceCache.put(clazz, t);
                }
                return t;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }


    static ApiMeta getCurrentConfig() {
        return currentConfig.get();
    }

    static void setCurrentConfig(ApiMeta config) {
        currentConfig.set(config);
    }

    static void clearCurrentConfig() {
        currentConfig.remove();
    }

    /**
     * Fabricates a 200 reply whose body carries the mock media type, so no network call is needed.
     */
    public static Response mockResponse(Request request, String content) {
        return new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(200)
                .message("success")
                .body(ResponseBody.create(MOCK_MEDIA_TYPE, content))
                .build();
    }

    /**
     * 注册实例
     */
    public static <T> void register(Class<T> clazz, T t) {
        synchronized (instanceCache) {
            instanceCache.put(clazz, t);
        }
    }

}

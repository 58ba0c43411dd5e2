package com.galtenor.kxqp.gs.util;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP helpers on OkHttp. Request bodies are the JSON texts the callers build; the reply
 * body is returned as text, or null when the request fails or the status is not 2xx.
 */
public class NetUtils {

    private static final String TAG = "NetUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final int DEFAULT_TIMEOUT = 15000;

    private static final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Every client made here runs this interceptor (e.g. the domain rewrite) first.
     */
    public static synchronized void setInterceptor(Interceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(0, interceptor);
        }
    }

    /**
     * Every client made here also runs this interceptor (e.g. the token header).
     */
    public static synchronized void setExtraInterceptor(Interceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public static synchronized OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder;
    }

    private static OkHttpClient client(int connectTimeout, int readTimeout) {
        return newClientBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    private static ResponseData2 execute(Request request, int connectTimeout, int readTimeout) {
        try (Response response = client(connectTimeout, readTimeout).newCall(request).execute()) {
            String body = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                LogUtil2.e(TAG, "execute: " + request.url() + " code " + response.code());
                return new ResponseData2(response.code(), response.message(), null);
            }
            return new ResponseData2(response.code(), null, body);
        } catch (Exception e) {
            LogUtil2.e(TAG, "execute: " + request.url() + " " + e);
            return new ResponseData2(-1, e.toString(), null);
        }
    }

    private static ResponseData2 postBody(String url, RequestBody body, int connectTimeout, int readTimeout) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            return new ResponseData2(-1, e.toString(), null);
        }
        return execute(request, connectTimeout, readTimeout);
    }

    public static String getString(String url, int connectTimeout, int readTimeout) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return execute(request, connectTimeout, readTimeout).data;
    }

    /**
     * Sends the JSON text as the body and returns the reply text.
     */
    public static String getString(String url, String json) {
        return postData(url, json);
    }

    public static String postData(String url, String json) {
        return postData(url, json, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static String postData(String url, String json, int connectTimeout, int readTimeout) {
        return postForResultSecure(url, json, connectTimeout, readTimeout).data;
    }

    public static String postDataWithTimeout(String url, String json, int connectTimeout, int readTimeout) {
        return postData(url, json, connectTimeout, readTimeout);
    }

    public static String postEncrypted(String url, String json, int connectTimeout, int readTimeout) {
        return postData(url, json, connectTimeout, readTimeout);
    }

    public static String post(String url, String params) {
        return postData(url, params);
    }

    public static String post(String url, String params, int connectTimeout, int readTimeout) {
        return postData(url, params, connectTimeout, readTimeout);
    }

    /**
     * Sends the text as text/plain.
     */
    public static String postPlain(String url, String text) {
        return postBody(url, RequestBody.create(TEXT, text == null ? "" : text), DEFAULT_TIMEOUT, DEFAULT_TIMEOUT).data;
    }

    public static ResponseData2 postForResult(String url, String json) {
        return postForResultSecure(url, json, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static ResponseData2 postForResultSecure(String url, String json, int connectTimeout, int readTimeout) {
        return postBody(url, RequestBody.create(JSON, json == null ? "" : json), connectTimeout, readTimeout);
    }

    /**
     * A multipart form of the text params and the files (field name -> file); files may be null.
     */
    public static String uploadFiles(String url, Map<String, String> params, Map<String, File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                if (file != null && file.exists()) {
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }
        }
        if (params == null && files == null) {
            builder.addFormDataPart("empty", "");
        }
        return postBody(url, builder.build(), DEFAULT_TIMEOUT, DEFAULT_TIMEOUT).data;
    }

    /**
     * The IP address the URL's host resolves to, or null.
     */
    public static String resolveHostIp(String url) {
        try {
            HttpUrl httpUrl = HttpUrl.parse(url);
            String host = httpUrl != null ? httpUrl.host() : url;
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * OkHttp interceptor that rebuilds each outgoing request with a JSON content type and a
 * "device-user" header, then passes it down the chain. The header holds the encrypted text of a
 * JSONObject supplied at construction.
 */
package com.galtenor.kxqp.api.interceptor;

import com.galtenor.kxqp.util.CryptoUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Add common request header or something.
 */
public class HeaderInterceptor implements Interceptor {
    private JSONObject json;

    public HeaderInterceptor(JSONObject json) {
        this.json = json;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Encryption runs again on every request, so later changes to the shared JSONObject show
        // up in later headers.
        String encrypt = CryptoUtil.encrypt(json.toString());
        Request request = original.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("device-user", encrypt)
                .build();
        return chain.proceed(request);
    }
}

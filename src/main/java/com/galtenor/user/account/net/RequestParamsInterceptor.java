package com.galtenor.user.account.net;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common request params (device, channel, version...) to every account call: to the
 * fields of a form body, otherwise to the query. A param the call already carries is kept.
 */
public class RequestParamsInterceptor implements Interceptor {

    private final JSONObject params;

    public RequestParamsInterceptor(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            Set<String> present = new HashSet<>();
            for (int i = 0; i < body.size(); i++) {
                builder.addEncoded(body.encodedName(i), body.encodedValue(i));
                present.add(body.name(i));
            }
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!present.contains(key)) {
                    builder.add(key, params.optString(key));
                }
            }
            request = request.newBuilder().method(request.method(), builder.build()).build();
        } else {
            HttpUrl.Builder url = request.url().newBuilder();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (request.url().queryParameter(key) == null) {
                    url.addQueryParameter(key, params.optString(key));
                }
            }
            request = request.newBuilder().url(url.build()).build();
        }
        return chain.proceed(request);
    }
}

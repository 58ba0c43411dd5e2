/*
 * Logs each request and its response at error level under the "http" tag, wrapped around the rest
 * of the chain. Headers, cache control and the request body are printed first, then the time the
 * chain took, then the response status and, for successful text-like responses, the full body.
 * Because reading that body consumes it, the response is rebuilt with a fresh body holding the
 * same text before it is passed on.
 */
package com.zero.support.core.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.e("http", "begin ***************  ");
        dumpRequest(request);

        long s = System.currentTimeMillis();
        // The elapsed time, in milliseconds, covers every later interceptor plus the network call.
        Response response = chain.proceed(chain.request());
        long e = System.currentTimeMillis();
        Log.e("http", "receive response consume : " + (e - s));
        response = dumpResponse(response);

        Log.e("http", "end   ***************  ");

        return response;
    }

    private Response dumpResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            // A response without a body is not passed on; intercept then returns null.
            return null;
        }
        Log.e("http", "dumpResponse: " + response.code() + "  " + response.message());
        if (response.isSuccessful()) {
            MediaType type = body.contentType();
            Log.e("http", "response content-type: " + type);
            if (type != null) {
                String subtype = type.subtype();
                //只支持json\x-www-form-urlencoded\xml\mock\html类型的内容
                if (subtype != null && (subtype.equals("json") || subtype.equals("x-www-form-urlencoded")
                        || subtype.equals("xml") || subtype.equals("mock") || subtype.equals("html"))) {
                    // Reading the string drains the body, so the response is rebuilt below with a
                    // copy of the text; otherwise the caller would get an exhausted body.
                    String s = body.string();
                    Log.e("http", "url " + response.request().url() + "==>  dump response: " + s);
                    body.close();
                    return response.newBuilder().body(ResponseBody.create(body.contentType(), s)).build();
                } else {
                    Log.e("http", "not support response ");
                }
            } else {
                Log.e("http", "not support response ");
            }
        }
        return response;
    }

    private void dumpRequest(Request request) throws IOException {
        Log.e("http", "request url: " + request.url() + "  " + request.headers().size());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            Log.e("http", "<head>  " + headers.name(i) + ":" + headers.value(i));
        }
        CacheControl cacheControl = request.cacheControl();
        Log.e("http", "cache-control: " + cacheControl);
        RequestBody body = request.body();
        // A length of -1 means unknown and still passes this check, so bodies that do not report
        // their size, such as TaggedRequestBody, are dumped as well.
        if (body != null && body.contentLength() != 0) {
            Log.e("http", "content-type: " + body.contentType());

            Log.e("http", "content> ");
            // Dumpable bodies log themselves and form bodies are listed field by field; any other
            // kind is only reported as unsupported.
            if (body instanceof Dumpable) {
                ((Dumpable) body).dump();
            } else if (body instanceof FormBody) {
                FormBody form = (FormBody) body;
                for (int i = 0; i < form.size(); i++) {
                    Log.e("http", "<form> " + form.name(i) + ":" + form.value(i));
                }
            } else {
                Log.e("http", "not support dump");
            }

        } else {
            Log.e("http", "no request body");
        }
    }
}

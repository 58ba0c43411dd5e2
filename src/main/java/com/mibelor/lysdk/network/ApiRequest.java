/*
 * Runs one POST as an ApiTask and turns the server's JSON envelope into a typed result. Callers
 * create anonymous subclasses such as new ApiRequest<Foo>(...) {} because the result type is read
 * from the generic superclass at run time. call builds a form or raw JSON body, checks the HTTP
 * status and then the envelope code, and gives the data field to Gson, or returns it as text when
 * T is String.
 */
package com.mibelor.lysdk.network;

import android.util.Log;

import com.android.app.network.request.FormBody;
import com.android.app.network.request.HttpClient;
import com.android.app.network.request.RawBody;
import com.android.app.network.request.Request;
import com.android.app.network.request.Response;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.exception.ApiCodeException;
import com.mibelor.lysdk.exception.ApiException;
import com.mibelor.lysdk.task.ApiTask;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest<T> extends ApiTask<T> {

private String url;
private Map<String, String> params;
/**
 * Selects a JSON body built from params; any other value, including the default 0, sends a form
 * body.
 */
public static final int RAW_BODY_TYPE = 1;

private int bodyType;

/**
 * Read only for the raw JSON body, where the JSON text is encrypted with AesUtil before sending.
 */
private boolean encrypted = false;

/**
 * Prefixes the URL with the app flavor; the three-argument constructor does not, so callers pass a
 * full URL there.
 */
public ApiRequest(String url, Map<String, String> params) {
        this.params = params;
        this.url = LYSdk.getAppFlavor() + url;

        }

    public ApiRequest(String url, Map<String, String> params, int bodyType) {
        this.params = params;
        this.url = url;
        this.bodyType = bodyType;
    }

    public ApiRequest(String url, Map<String, String> params, int bodyType, boolean encrypted) {
        this.params = params;
        this.url = LYSdk.getAppFlavor() + url;
        this.bodyType = bodyType;
        this.encrypted = encrypted;
    }

/**
 * Posts an empty form body to the flavor-prefixed URL.
 */
public ApiRequest(String url) {
        this(url, Collections.<String, String>emptyMap());
        }

@Override
public T call() throws Exception {
    HttpClient httpClient = LYSdk.getInstance().getHttpClient();
    Request.Builder builder = new Request.Builder().url(url);

            //json post raw.
    if (bodyType == RAW_BODY_TYPE) {
        String json = new JSONObject(params).toString();
        if (encrypted) {
            json = AesUtil.encryptString(json);
        }
        builder.post(
                new RawBody.Builder().content(json).build());
    } else {
        builder.post(
                new FormBody.Builder().params(params).build());
    }
    Request request = builder.build();
    Response response = httpClient.newCall(request).execute();
    // HTTP status 0 is accepted alongside 200; a null body falls through to the final return null.
    if (response.code() == 200 || response.code() == 0) {
        if (response.body() != null) {
            String body = response.body().string();
            JSONObject json = new JSONObject(body);
            int code = json.optInt("code", -1);
            // Envelope codes 0 and 200 both mean success; a missing code reads as -1 and is
            // treated as an error.
            if (code == 0 || code == 200) {
                Object data = json.opt("data");
                String dataPlain = String.valueOf(data);
                // A missing data key gives null, and an empty rendering also yields null without
                // parsing.
                return data != null && !dataPlain.isEmpty() ? parseResponse(dataPlain) : null;
            }
            String msg = json.optString("message", "");
            // Codes 600 to 700 inclusive raise ApiCodeException with the server message; any other
            // code raises IllegalArgumentException carrying both the code and the message.
            if (code >= 600 && code <= 700) {
                Log.d("lysdk", "errCode: " + code);
                throw new ApiCodeException(msg);
            } else {
                throw new IllegalArgumentException("serverCode=" + code + ";serverMessage=" + msg);
            }
        }
    } else {
        throw new ApiException(response.toString());
    }
    return null;
    }

private T parseResponse(String responseBody) {
        Gson gson = new Gson();
        Type type = getResponseType(getClass());
        // For String the data text is returned unparsed, so an object arrives as its JSON text.
        if (type == String.class) return (T) responseBody;


        return gson.fromJson(responseBody, type);
        }

        private static Type getResponseType(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        // Only a subclass whose direct superclass is parameterized, as in
        // ApiRequest<AccountState>, yields a type here; a subclass without a type argument fails.
        if (superclass instanceof Class) {
        throw new RuntimeException("missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
        }

/*
 * Turns a request object into an encrypted body. The Gson adapter serializes the object and, when
 * extraParams is set, its keys are merged in. The resulting text is passed to
 * AesUtil.encryptString and the output is sent as the body. Every factory in this package builds
 * its request converter from this class.
 */
package com.galtenor.kxqp.api.converter;

import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final String TAG = "RequestBodyConverter";

    private TypeAdapter<T> adapter;
    /**
     * May be null, in which case the serialized value is sent without merging.
     */
    private JSONObject extraParams;

    @Override
    public RequestBody convert(T value) throws IOException {
        return toRequestBody(value);
    }

    public RequestBodyConverter(TypeAdapter<T> adapter, JSONObject extraParams) {
        this.adapter = adapter;
        this.extraParams = extraParams;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        String specialStr = adapter.toJson(value);
        String request = specialStr;
        if (extraParams != null) {
            try {
                // Extra keys replace same-named keys of the value, so {"a":1} with extras
                // {"a":2,"b":3} yields {"a":2,"b":3}. If the value is not a JSON object, the
                // exception is printed and the unmerged text is sent.
                JSONObject object = new JSONObject(specialStr);
                Iterator<String> keys = extraParams.keys();
                while (keys.hasNext()) {
                    final String next = keys.next();
                    object.put(next, extraParams.opt(next));
                }
                request = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String encryptRequest = AesUtil.encryptString(request);
        ProxyDelayService.logLong(TAG, TAG + "/convert() : request = 【" + specialStr + "】, " +
                "newRequest = 【" + request + "】, encryptRequest = 【" + encryptRequest + "】");
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), encryptRequest);
    }
}

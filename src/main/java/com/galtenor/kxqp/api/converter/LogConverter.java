/*
 * Parses a plain JSON response body into the target type with a Gson adapter after logging the raw
 * text; LogConverterFactory and PlainConverterFactory create it for responses.
 */
package com.galtenor.kxqp.api.converter;

import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 *  Logs the response body before parsing it
 */
public class LogConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "LogConverter";

    private TypeAdapter<T> adapter;

    @Override
    public T convert(ResponseBody value) throws IOException {
        return convertBody(value);
    }

    public LogConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public T convertBody(ResponseBody value) throws IOException {
        // Reading the body with string() consumes it, so logging and parsing share this one
        // string.
        String response = value.string();
        ProxyDelayService.logLong(TAG, "responseString:" + response);
        return adapter.fromJson(response);
    }
}

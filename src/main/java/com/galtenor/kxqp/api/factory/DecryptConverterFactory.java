/*
 * Retrofit converter factory that decodes every response with DecryptConverter and encrypts every
 * request body with RequestBodyConverter, each backed by a Gson adapter for the declared type. The
 * same extraParams object goes to each request converter, so its keys are merged into every body.
 */
package com.galtenor.kxqp.api.factory;

import com.galtenor.kxqp.api.converter.DecryptConverter;
import com.galtenor.kxqp.api.converter.RequestBodyConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DecryptConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final JSONObject extraParams;

    public DecryptConverterFactory(Gson gson, JSONObject extraParams) {
        this.gson = gson;
        this.extraParams = extraParams;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                    Retrofit retrofit) {
        // Returns a converter for any type and never null, so whenever Retrofit consults this
        // factory first, it handles every response.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DecryptConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                  Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // extraParams is passed by reference, so changes to that object show up in later request
        // bodies.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(adapter, extraParams);
    }
}

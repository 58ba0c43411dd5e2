/*
 * Turns a call argument into an OkHttp request body. RequestBody values pass straight through,
 * strings and org.json objects are used as text, and anything else is serialized by the shared
 * Gson using the adapter for its declared type. When the ApiMeta asks for form encoding, the
 * top-level fields of the resulting JSON object become form fields; otherwise the text is sent as
 * a UTF-8 JSON body.
 */
package com.zero.support.core.api;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBodyConverter implements RequestBodyConverter<Object> {
    public static final JsonRequestBodyConverter INSTANCE = new JsonRequestBodyConverter();

    @Override
    public RequestBody toRequestBody(ApiMeta meta, Type type, Object value) throws IOException {
        //透传
        if (value instanceof RequestBody) {
            return (RequestBody) value;
        }
        boolean isForm = meta != null && meta.isFormUrlEncoded;
        Buffer buffer = new Buffer();

        OutputStreamWriter w = new OutputStreamWriter(buffer.outputStream(), Util.UTF_8);
        String bodyText;
        if (type == String.class || type == JSONObject.class || type == JSONArray.class) {
            bodyText = String.valueOf(value);
        } else {
            JsonWriter writer = ApiManager2.getGson().newJsonWriter(w);
            ((com.google.gson.TypeAdapter<Object>) ApiManager2.getGson().getAdapter(TypeToken.get(type))).write(writer, value);
            // Closing flushes the OutputStreamWriter into the buffer, so the Gson output can be
            // read only after this point.
            writer.close();
            bodyText = buffer.readByteString().string(Util.UTF_8);
        }
        FormBody formBody = null;
        if (isForm) {
            //把json对象的字段逐个转成表单字段
            JSONObject json = null;
            try {
                json = new JSONObject(bodyText);
                Iterator<String> keys = json.keys();
                FormBody.Builder builder = new FormBody.Builder();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // addEncoded takes the values as already encoded, and nested values become
                    // their JSON text; for example {"a":1,"b":{"c":2}} gives a=1 and b={"c":2}.
                    builder.addEncoded(key, String.valueOf(json.opt(key)));
                }
                formBody = builder.build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (formBody == null) {
            return new TextRequestBody(bodyText);
        } else {
            return formBody;
        }
    }
}

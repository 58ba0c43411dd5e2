/*
 * Parses a response body into a task Response. RawContent receives the text untouched, and
 * non-JSON text is accepted only when String was expected. A JSON object with a "code" member is
 * treated as an envelope whose "data" member is decoded into the target type by the shared Gson.
 */
package com.zero.support.core.api;

import com.google.gson.reflect.TypeToken;
import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseConverter implements ResponseConverter<Object> {
    public static final JsonResponseConverter INSTANCE = new JsonResponseConverter() ;
    @Override
    public Response<Object> parseResponse(ApiMeta meta, Type type, ResponseBody responseBody) throws IOException {
        // string() reads the whole body, which can be consumed only once.
        String json = responseBody.string();
        if (RawContent.class == type) {
            return Response.success(new RawContent(json));
        }
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            //非json内容在期望String时按普通内容返回
            if (type == String.class) {
                return Response.success(json);
            } else {
                //非string类型期望是json,服务器返回的不是json说明发生了错误
                throw new IOException("expect json but occur " + e + "  " + json);
            }
        }
        int code = -1;
        String message = null;
        // Example: {"code":0,"msg":"ok","data":{"id":1}} gives code 0, message "ok" and {"id":1}
        // decoded to the type; without "code" the whole object is decoded and code stays -1.
        if (root.has("code")) {
            code = root.optInt("code", -1);
            if (root.has("message")) {
                message = root.optString("message", null);
            } else if (root.has("msg")) {
                message = root.optString("msg", null);
            }
            Object data = root.opt("data");
            // A missing data member leaves json null, which skips decoding and yields a response
            // with a null payload.
            json = data == null ? null : data.toString();
        }
        if (type != String.class && json != null) {
            return Response.create(code, message, (Object) ApiManager2.getGson().getAdapter(TypeToken.get(type)).fromJson(json));
        } else {
            return Response.create(code, message, json);
        }
    }
}

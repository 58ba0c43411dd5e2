package com.galtenor.kxqp.gs.discover.model.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 请求体：由参数 JSON 对象转成，发送时原样写出其中的每个参数
 */
@JsonAdapter(RequestData.ParamsAdapter.class)
public class RequestData {
    private transient JsonObject params = new JsonObject();

    static class ParamsAdapter extends TypeAdapter<RequestData> {
        private final TypeAdapter<JsonElement> elementAdapter = new Gson().getAdapter(JsonElement.class);

        @Override
        public void write(JsonWriter out, RequestData value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            elementAdapter.write(out, value.params);
        }

        @Override
        public RequestData read(JsonReader in) throws IOException {
            JsonElement element = elementAdapter.read(in);
            RequestData data = new RequestData();
            if (element != null && element.isJsonObject()) {
                data.params = element.getAsJsonObject();
            }
            return data;
        }
    }
}

package com.android.admodule.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the json text of an ad action report: getInstance().builder().put(...).build().
 */
public class EncodeUtil {
    private static final EncodeUtil INSTANCE = new EncodeUtil();

    public static EncodeUtil getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}

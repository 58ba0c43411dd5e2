package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the small JSON strings that statistics events carry, one key at a time.
 */
public class JsonFormateUtil {

    private static final JsonFormateUtil INSTANCE = new JsonFormateUtil();

    public static JsonFormateUtil getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        /** Adds one key; a null value leaves the key out. */
        public Builder addElements(String key, Object value) {
            if (key != null && value != null) {
                try {
                    json.put(key, value);
                } catch (JSONException ignored) {
                    // a non-finite number is left out
                }
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}

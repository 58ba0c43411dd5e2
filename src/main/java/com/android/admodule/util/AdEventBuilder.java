package com.android.admodule.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the json text of one ad statistic event: builder() starts an empty event, addParam adds
 * its fields and build() gives the text handed to the statistics log.
 */
public class AdEventBuilder {
    private static final AdEventBuilder INSTANCE = new AdEventBuilder();
    private final JSONObject params = new JSONObject();

    public static AdEventBuilder getInstance() {
        return INSTANCE;
    }

    public AdEventBuilder builder() {
        return new AdEventBuilder();
    }

    public AdEventBuilder addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return params.toString();
    }
}

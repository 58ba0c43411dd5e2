package com.galtenor.kxqp.avds;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Statistics an ad platform hands to the ad callbacks (load, click, type, error), key by key.
 */
public class Avds_TongjiData {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public Avds_TongjiData put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public String toString() {
        return "Avds_TongjiData" + data;
    }
}

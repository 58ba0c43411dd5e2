package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between runs under a key (in the "cache_helper" preferences), read back as
 * the type they were put with. A key never put reads as null.
 */
public class CacheHelper {

    private static final String SP_NAME = "cache_helper";

    public static void put(String key, Object value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The value under key when it is of the given type, else null. */
    public static Object get(String key, Context context, Class<?> type) {
        Object value = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return type.isInstance(value) ? value : null;
    }
}

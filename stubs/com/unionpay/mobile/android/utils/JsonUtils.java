// Stand-in for the UnionPay SDK's JSON helper (com.unionpay.mobile.android.utils), which no registry serves.
package com.unionpay.mobile.android.utils;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The string under the key, or "" when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}

package com.android.app.network.multi.down.header;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The request headers a download record carries.
 */
public class HeaderInfoBuilder {
    private final Map<String, String> headers = new HashMap<>();

    public HeaderInfoBuilder() {
        headers.put("User-Agent", "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")");
        headers.put("Accept-Encoding", "identity");
    }

    public Map<String, String> build() {
        return new HashMap<>(headers);
    }
}

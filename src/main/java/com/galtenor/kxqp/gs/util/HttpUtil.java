package com.galtenor.kxqp.gs.util;

/**
 * The blocking HTTP calls of {@link NetUtils}, under the name some callers use.
 */
public class HttpUtil extends NetUtils {

    /** GET; the reply text, or null on failure. */
    public static String httpGet(String url, int connectTimeout, int readTimeout) {
        return getString(url, connectTimeout, readTimeout);
    }
}

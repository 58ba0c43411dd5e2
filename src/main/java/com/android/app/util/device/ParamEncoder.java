package com.android.app.util.device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes device values for a URL query.
 */
public class ParamEncoder {

    /** UTF-8 URL encoding; null becomes "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

package com.galtenor.kxqp.util.info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of request parameters, in UTF-8.
 */
public class TransformationData {

    public static String urlEncode(String str) {
        return urlEncode(str, "");
    }

    /** Encodes str, or nullValue when str is null; an encoding failure gives an empty string. */
    public static String urlEncode(String str, String nullValue) {
        try {
            return URLEncoder.encode(str == null ? nullValue : str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

package com.android.app.util.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a text (usually JSON) for a request parameter as single-line Base64 of its UTF-8 bytes.
 */
public class StringCodec {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

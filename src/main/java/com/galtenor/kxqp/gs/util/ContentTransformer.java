package com.galtenor.kxqp.gs.util;

/**
 * Decodes the server's base64 texts with AesUtil.xorTransform: each byte XORed with every byte of
 * the key, then output as "utf-8" text or as "base64".
 */
public class ContentTransformer {

    public static final String DEFAULT_KEY = "RESPONSE_DECRYPT_KEY";

    public static String transform(String input, String key, String outputMode) {
        if (input == null || key == null || outputMode == null) {
            return null;
        }
        return AesUtil.xorTransform(input, key, outputMode);
    }

    public static String transform(String input, String outputMode) {
        return transform(input, DEFAULT_KEY, outputMode);
    }

    public static String join(String input, String key, String outputMode) {
        return transform(input, key, outputMode);
    }

    public static String decrypt(String input, String key, String outputMode) {
        return transform(input, key, outputMode);
    }

    public static String decode(String input, String outputMode) {
        return transform(input, DEFAULT_KEY, outputMode);
    }
}

package com.galtenor.kxqp.gs.util;

/**
 * The server-text decoding under the name ShortCutActivity imports; ContentTransformer holds it.
 */
public class DecryptUtil extends ContentTransformer {

    /** Decodes with the default key, as ContentTransformer.decode does. */
    public static String decrypt(String input, String outputMode) {
        return decode(input, outputMode);
    }
}

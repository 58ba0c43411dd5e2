/*
 * Joins two strings with an optional separator by delegating to ContentTransformer.join; the
 * two-argument form passes an empty separator.
 */
package com.galtenor.kxqp.gs.util;

public class TextJoiner {
    public static String join(String str1, String str2){
        return join(str1, "", str2);
    }

    public static String join(String str1, String join, String str2){
        return ContentTransformer.join(str1, join, str2);
    }
}

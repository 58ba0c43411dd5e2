/*
 * Exposes a public, non-final static array holding three payload key names.
 */
package com.galtenor.kxqp.gs.main;

public class PayloadKeys {
    public static String[] keys = new String[]{
            "secondId", "thirdId", "extra"};
}

/*
 * Holds one mutable static string, tag, which starts as null.
 */
package com.galtenor.kxqp.gs.discover.circle;

public class CircleConstants {
    public static String tag;
}

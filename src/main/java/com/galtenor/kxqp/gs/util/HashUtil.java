package com.galtenor.kxqp.gs.util;

/**
 * The hex digest helper under the name UnableNativeVpnTypeHandler imports; StringUtils holds it.
 */
public class HashUtil extends StringUtils {
}

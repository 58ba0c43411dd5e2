package com.galtenor.kxqp.gs.util;

/**
 * The closing helpers of com.galtenor.kxqp.util.IoUtil, under the name the gs packages use.
 */
public class IoUtil extends com.galtenor.kxqp.util.IoUtil {
}

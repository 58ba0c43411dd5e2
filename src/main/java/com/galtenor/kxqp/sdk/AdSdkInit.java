/*
 * Compile-time advertising switch; since it is false, advertising stays off.
 */
package com.galtenor.kxqp.sdk;

public class AdSdkInit {
    //广告开关
    public static final boolean AD_SWITCH = false;

}

package com.quick.sdk.passport.info;

import com.quick.sdk.passport.storage.SdkUtils;

/**
 * Static SDK values. DeviceParams parses channel and serverId to longs, with 0 when they are not
 * numeric.
 */
public class SdkConstants {

    public static String sdkVersion = String.valueOf(2009);
    public static int buildVersion = 103600;

    public static String channel = SdkUtils.getCompVersion();
    public static int sdkBuildCode = 284400;
    public static String serverId = String.valueOf(SdkUtils.getMainVersion());
    public static String extraInfo = "";
}

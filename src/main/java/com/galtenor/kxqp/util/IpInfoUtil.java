/*
 * Fetches the device's IP through IpCityTool, caches it under one key of the
 * "sp_device_info_cache" preferences, and reads it back.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.android.app.network.geo.ip.IpCityResponse;
import com.android.app.network.geo.ip.IpCityTool;
import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * Description：ip信息获取和保存
 */
public class IpInfoUtil {

    private static final String TAG = "IPInfoUtil";
    private static final String SP_IP_INFO_CACHE = "sp_device_info_cache";
    private static final String SP_KEY_IPV4_INFO = "ipv4_info";

    public static void initIpv4Info(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        IpCityTool cityIpTool = new IpCityTool();
        IpCityResponse ipCityResponse = cityIpTool.getCityIp(context, null);
        AppLogger.i(TAG, "initIPv4Info: ipResponse = " + ipCityResponse);
        // Only errCode 1 changes the cache: a non-null IP is saved and a null IP clears the key. A
        // null response or any other code keeps the previous value.
        if (ipCityResponse != null && ipCityResponse.getErrCode() == 1) {
            if (ipCityResponse.getIp() != null) {
                saveIpv4Info(context, ipCityResponse.getIp());
            } else {
                SharedPrefsHelper.open(context, SP_IP_INFO_CACHE).remove(SP_KEY_IPV4_INFO);
            }
        }
    }


    private static void saveIpv4Info(Context context, String ip) {
        SharedPrefsHelper.open(context, SP_IP_INFO_CACHE).putString3(SP_KEY_IPV4_INFO, ip);
    }

    public static String getIpv4Info(Context context) {
        // Returns "" when nothing has been saved or the key was cleared.
        return SharedPrefsHelper.open(context, SP_IP_INFO_CACHE).getString(SP_KEY_IPV4_INFO, "");
    }

}

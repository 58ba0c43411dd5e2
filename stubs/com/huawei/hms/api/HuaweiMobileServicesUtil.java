/*
 * Stand-in for the Huawei push SDK (HMS Core Push), which no registry serves. Push from Huawei is
 * not available here: no token is issued and no message arrives.
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiMobileServicesUtil {
    /**
     * 1 (services missing): Huawei mobile services are not available.
     */
    public static int isHuaweiMobileServicesAvailable(Context context) {
        return 1;
    }
}

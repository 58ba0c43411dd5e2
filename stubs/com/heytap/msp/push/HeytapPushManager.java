/*
 * Stand-in for the OPPO push SDK (HeytapPush), which no registry serves. Push from OPPO is not
 * available here: the device is never reported as supported and registering answers an error.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onError(-1, "OPPO push not available", context.getPackageName(), null);
        }
    }
}

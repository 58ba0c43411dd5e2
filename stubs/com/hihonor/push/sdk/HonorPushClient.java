/*
 * Stand-in for the Honor push SDK, which no registry serves. Push from Honor is not available
 * here: the device is never reported as supported and no token or message arrives.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }
}

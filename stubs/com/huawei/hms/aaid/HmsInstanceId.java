/*
 * Stand-in for the Huawei push SDK (HMS Core Push), which no registry serves. Push from Huawei is
 * not available here: no token is issued and no message arrives.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * Always fails: Huawei push is not available.
     */
    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("Huawei push not available");
    }
}

/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves. Push from Xiaomi is not
 * available here: registering sends no result and no message arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }
}

/*
 * Thin wrapper over the Umeng SDK: preInit passes straight through, init reaches UMConfigure only
 * on its first call in the process, and onKillProcess is forwarded only after that init.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class SdkUmeng {
    private static boolean mHasInit;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.preInit(context.getApplicationContext(), appKey, channel);
    }

    public static void init(Context context, String appKey, String channel) {
        if (mHasInit) {
            return;
        }
        mHasInit = true;
        // Registers as a phone device type with a null push secret.
        UMConfigure.init(context.getApplicationContext(), appKey, channel,
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void onKillProcess(Context context) {
        if (mHasInit) {
            MobclickAgent.onKillProcess(context);
        }
    }
}

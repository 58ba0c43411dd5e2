/*
 * Stand-in for the Umeng analytics SDK (com.umeng.commonsdk / com.umeng.analytics), which no
 * registry serves. It keeps the init state and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }
}

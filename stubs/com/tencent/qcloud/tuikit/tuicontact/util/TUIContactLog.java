/*
 * Stand-in for part of TUIKit TUIContact (com.tencent.qcloud.tuikit.tuicontact), the IM UI kit that no
 * registry serves: its log, written to logcat with the kit's tag prefix.
 */
package com.tencent.qcloud.tuikit.tuicontact.util;

import android.util.Log;

public class TUIContactLog {
    private static final String PREFIX = "TUIContact-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }
}

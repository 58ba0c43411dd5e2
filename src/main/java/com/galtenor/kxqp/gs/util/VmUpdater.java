package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.GameUtil;

/**
 * Puts an updated VM in use: the configuration process is stopped, and the engine starts it again
 * with the new files on the next launch (SwipeActivity does the same for update_info bit 0x4).
 */
public class VmUpdater {

    public static void restart(Context context) {
        GameUtil.getIntance().stopConfigProcess(context);
    }
}

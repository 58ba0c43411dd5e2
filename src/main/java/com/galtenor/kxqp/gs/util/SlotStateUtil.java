package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The state of a SIM slot (TelephonyManager.SIM_STATE_*).
 */
public class SlotStateUtil {

    /** SIM_STATE_UNKNOWN when the device has no telephony or the slot can't be read. */
    public static int getSlotState(Context context, int slotIndex) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getSimState(slotIndex);
            }
            return slotIndex == 0 ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        } catch (RuntimeException e) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }
}

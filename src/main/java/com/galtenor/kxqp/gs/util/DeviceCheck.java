package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Argument checks of the crypto helpers, and whether the device counts as a real one for the
 * stored first-start time (an emulator does not).
 */
public class DeviceCheck {

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return reference;
    }

    public static boolean isDeviceValid(Context context) {
        return !DeviceUtil.isEmulator(context);
    }
}

package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Build;

/**
 * Chooses between the proxy libraries: the alternate set serves devices whose main ABI is
 * 64-bit.
 */
public class LibSelector {

    public static boolean useAlternate(Context context) {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0
                && Build.SUPPORTED_ABIS.length > 0
                && Build.SUPPORTED_ABIS[0].equals(Build.SUPPORTED_64_BIT_ABIS[0]);
    }
}

package com.galtenor.kxqp.utils;

import android.content.Context;
import android.os.Build;

import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;

/**
 * CPU architecture checks for the launch path and the statistics header.
 */
public class ArchUtil {

    /**
     * True when the device lists an arm64 ABI among its 64-bit ABIs.
     */
    public static boolean isArm64Supported(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
            if (abi != null && abi.contains("arm64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this process runs as 64-bit, as ArchCompatManager detected it.
     */
    public static boolean is64BitProcess(Context context) {
        return ArchCompatManager.getInstance(context).is64Bit();
    }

    /**
     * True when the device supports any 64-bit ABI.
     */
    public static boolean supports64Bit() {
        return Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}

package com.galtenor.kxqp.gs.util;

import android.os.Build;

import java.io.File;

/**
 * Device facts for the root statistics report: whether an su binary is present, the kernel version
 * and the SoC (hardware/board) name.
 */
public class RootInfoUtil {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"
    };

    /** "root" when an su binary is found, else "unroot". */
    public static String getRootInfo() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return "root";
            }
        }
        return "unroot";
    }

    public static String getKernelInfo() {
        String version = System.getProperty("os.version");
        return version != null ? version : "";
    }

    public static String getSocInfo() {
        return Build.HARDWARE + "-" + Build.BOARD;
    }
}

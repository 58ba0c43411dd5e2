package com.mibelor.permissions.core;

import android.os.Build;

/**
 * 运行时权限的系统支持情况
 */
public final class PermissionManager {
    private PermissionManager() {
    }

    /**
     * Runtime permissions exist from Android 6.0 on; before that every declared permission is held.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}

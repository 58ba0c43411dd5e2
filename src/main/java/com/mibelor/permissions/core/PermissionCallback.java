package com.mibelor.permissions.core;

/**
 * 权限申请结果的回调
 */
public interface PermissionCallback {
    /**
     * 全部权限已授予
     */
    void onGranted();

    /**
     * 有权限被拒绝
     */
    default void onDenied() {
    }
}

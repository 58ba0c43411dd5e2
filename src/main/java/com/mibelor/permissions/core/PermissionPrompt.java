package com.mibelor.permissions.core;

import android.app.Activity;

/**
 * 权限申请过程中的界面：申请前的说明，以及被永久拒绝后引导去设置页
 */
public interface PermissionPrompt {
    void showIntro(Activity host, SinglePermission permission);

    /**
     * onGranted: the user chose to open the settings screen; onDenied: the user gave up.
     */
    void showGoSetting(Activity host, SinglePermission permission, PermissionCallback callback);

    void release();
}

package com.mibelor.permissions.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Prompt used when the caller sets none: no intro, and a plain dialog that offers the settings
 * screen for a permission the system no longer asks for.
 */
public class DefaultPrompt implements PermissionPrompt {
    private Dialog dialog;

    @Override
    public void showIntro(Activity host, SinglePermission permission) {
    }

    @Override
    public void showGoSetting(Activity host, SinglePermission permission, final PermissionCallback callback) {
        release();
        dialog = new AlertDialog.Builder(host)
                .setTitle(permission.name)
                .setMessage(permission.desc)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onGranted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onDenied();
                    }
                })
                .show();
    }

    @Override
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

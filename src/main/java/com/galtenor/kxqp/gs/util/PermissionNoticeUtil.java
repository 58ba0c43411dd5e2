package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibelor.ggspace.main.R;

/**
 * Notices that send the user to this app's system settings for a permission the system does not
 * ask for itself (home screen shortcuts, the installed-apps list).
 */
public class PermissionNoticeUtil {

    /** The notice shown after a home screen icon was added. */
    public static final int TYPE_SHORTCUT = 1;

    /**
     * Explains the permission and offers its settings page; "don't remind me" sets not_remind in
     * permissionSp, which the callers check before showing it again.
     */
    public static void showPermissionNotice(final Context context, int type) {
        if (type != TYPE_SHORTCUT || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.shortcut_permission_notice_title)
                .setMessage(R.string.shortcut_permission_notice_message)
                .setNegativeButton(R.string.permission_notice_not_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS)
                                .edit().putBoolean("not_remind", true).apply();
                    }
                })
                .setPositiveButton(R.string.permission_manager_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.openAppSettings(context);
                    }
                })
                .show();
    }

    public static void openPermissionSettings(Activity activity) {
        if (activity != null) {
            PermissionUtil.openAppSettings(activity);
        }
    }
}
